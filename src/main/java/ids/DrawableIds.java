/*
 * Exposes drawable ids as static ints that callers pick icons by; each field copies its R.drawable
 * id when the class initializes.
 */
package ids;

import com.gallarex.btbattery.R;

/**
 * Drawable ids by name. The fields are not final, so each value is read when used.
 */
public abstract class DrawableIds {
    public static int ic_recharge_reboot = R.drawable.ic_recharge_reboot;
    public static int ic_signal_remote = R.drawable.ic_signal_remote;
    public static int ic_warning = R.drawable.ic_warning;
    /**
     * The field name and the resource name differ here: iconConnectedNetwork holds
     * network_connected.
     */
    public static int iconConnectedNetwork = R.drawable.network_connected;
    public static int iconHigh = R.drawable.icon_high;
    /**
     * iconLevel0 to iconLevel5 are six drawables whose names differ only in the number 0 to 5.
     */
    public static int iconLevel0 = R.drawable.icon_level0;
    public static int iconLevel1 = R.drawable.icon_level1;
    public static int iconLevel2 = R.drawable.icon_level2;
    public static int iconLevel3 = R.drawable.icon_level3;
    public static int iconLevel4 = R.drawable.icon_level4;
    public static int iconLevel5 = R.drawable.icon_level5;
    public static int iconLow = R.drawable.icon_low;
    public static int iconNone = R.drawable.icon_none;
    public static int iconStrong = R.drawable.icon_strong;
    public static int iconWeak = R.drawable.icon_weak;
}
