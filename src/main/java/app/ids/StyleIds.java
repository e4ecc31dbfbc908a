package app.ids;

import com.gallarex.btbattery.R;

/**
 * Style ids referenced by number. The fields are not final.
 */
public abstract class StyleIds {
    public static int styleOne = 2130968657;

    public static int styleTwo = 2130969945;

    /**
     * Named ids, each the id of the resource of that name in the R the build makes.
     */
    public static int decorationColor = R.attr.colorControlHighlight;
    public static int item_decoration_color = R.attr.colorControlHighlight;
    public static int themeTextColor = R.attr.colorOnSurface;
}
