/*
 * Names the action, rationale and notification drawables by resource id, as public static fields
 * that any code can read or reassign.
 */
package app.ids;

import com.gallarex.btbattery.R;

/**
 * Drawable ids by name. The fields are not final, so each value is read when used.
 */
public abstract class DrawableResourceIds {
    public static int ic_action_details = R.drawable.ic_action_details;
    public static int ic_action_list = R.drawable.ic_action_list;
    public static int ic_rationale_alarm = R.drawable.ic_rationale_alarm;
    public static int ic_rationale_battery = R.drawable.ic_rationale_battery;
    public static int ic_rationale_bluetooth = R.drawable.ic_rationale_bluetooth;
    public static int ic_rationale_hubs = R.drawable.ic_rationale_hubs;
    public static int ic_rationale_notification = R.drawable.ic_rationale_notification;
    public static int ic_rationale_zalrevel_pir = R.drawable.ic_rationale_zalrevel_pir;
    /**
     * Both names start on the same drawable that DrawableIds.notificationIcon uses, yet each field
     * can be changed on its own.
     */
    public static int notification_small_icon = R.drawable.notification_icon;
    public static int notificationIcon = R.drawable.notification_icon;
}
