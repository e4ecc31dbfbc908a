package res;

import com.gallarex.btbattery.R;

/**
 * Drawable ids by name. The fields are not final, so each value is read when used.
 */
public abstract class DrawableIds {
    public static int batteryLevel = R.drawable.battery_level;
    public static int beldaDorIcon = R.drawable.belda_dor_icon;
    public static int notificationIcon = R.drawable.notification_icon;
    public static int stepCompleted = R.drawable.step_completed;
    public static int stepCurrent = R.drawable.step_current;
    public static int winterAlarmIcon = R.drawable.winter_alarm_icon;
}
