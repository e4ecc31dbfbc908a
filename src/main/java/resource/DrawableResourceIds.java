package resource;

import com.gallarex.btbattery.R;

/**
 * Drawable ids by name. The fields are not final, so each value is read when used.
 */
public abstract class DrawableResourceIds {
    public static int cell_level = R.drawable.cell_level;
}
