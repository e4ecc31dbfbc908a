package app.res2;

import com.gallarex.btbattery.R;

/**
 * Attribute ids by name. The fields are not final, so each value is read when used.
 */
public abstract class AppAttrs {
    public static int styleOverlay = R.attr.materialThemeOverlay;
    public static int themeOverlay = R.attr.theme;
}
