package ids;

import com.gallarex.btbattery.R;

/**
 * Drawable ids by name. The fields are not final, so each value is read when used.
 */
public abstract class DrawableResourceIds {
    public static int actionIcon = R.drawable.action_icon;
    public static int notificationIcon = R.drawable.notification_icon;
}
