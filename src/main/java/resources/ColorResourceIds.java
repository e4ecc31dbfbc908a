package resources;

import com.gallarex.btbattery.R;

/**
 * Color ids by name. The fields are not final, so each value is read when used.
 */
public abstract class ColorResourceIds {
    public static int accent = R.color.accent;
    public static int cardBackground = R.color.cardBackground;
    public static int statusIconTint = R.color.status_icon_tint;
    public static int textPrimary = R.color.textPrimary;
    public static int warning = R.color.warning;
}
