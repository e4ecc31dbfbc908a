/*
 * Names the drawables for battery states, lost connection, voltage warning, status and
 * notifications by resource id; a field can be reassigned at run time, and any later reader then
 * gets the new id.
 */
package app.ids;

import com.gallarex.btbattery.R;

/**
 * Drawable ids by name. The fields are not final, so each value is read when used.
 */
public abstract class DrawableIds {
    public static int batteryCharging = R.drawable.charging;
    public static int batteryDischarging = R.drawable.battery_discharging;
    public static int batteryOverCharging = R.drawable.battery_over_charging;
    public static int batteryOverDischarging = R.drawable.battery_over_discharging;
    public static int defaultLevelIcon = R.drawable.default_level_icon;
    public static int hubNotificationIcon = R.drawable.hub_notification_icon;
    public static int lostConnectionIcon = R.drawable.lost_connection_icon;
    /**
     * notificationIcon and smallNotificationIcon start on the same drawable but are separate
     * fields, so reassigning one leaves the other as it was.
     */
    public static int notificationIcon = R.drawable.notification_icon;
    public static int smallNotificationIcon = R.drawable.notification_icon;
    public static int statusIcon = R.drawable.status_icon;
    public static int voltageWarningIcon = R.drawable.voltage_warning_icon;
}
