package resources;

import com.gallarex.btbattery.R;

/**
 * Drawable ids by name. The fields are not final, so each value is read when used.
 */
public abstract class Drawables {
    public static int alarmBackground = R.drawable.alarm_background;
    public static int alert = R.drawable.alert;
    public static int cloudBackground = R.drawable.cloud_background;
    public static int restBackground = R.drawable.rest_background;
    public static int selected = R.drawable.selected;
    public static int sunnyBackground = R.drawable.sunny_background;
}
