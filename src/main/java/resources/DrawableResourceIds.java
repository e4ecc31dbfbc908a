package resources;

import com.gallarex.btbattery.R;

/**
 * Drawable ids by name. The fields are not final, so each value is read when used.
 */
public abstract class DrawableResourceIds {
    public static int batteryStatus = R.drawable.battery_status;
    public static int blocked = R.drawable.blocked;
    public static int calibrating = R.drawable.calibrating;
    public static int charging = R.drawable.charging;
    public static int discharging = R.drawable.discharging;
    public static int networkConnected = R.drawable.network_connected;
    public static int parallelGroup = R.drawable.parallel_group;
    public static int rebootRequired = R.drawable.reboot_required;
    public static int serialGroup = R.drawable.serial_group;
    public static int unsupported = R.drawable.unsupported;
}
