package res;

import com.gallarex.btbattery.R;

/**
 * Image ids by name. The fields are not final, so each value is read when used.
 */
public abstract class ImageResourceIds {
    public static int notificationLargeIcon = R.mipmap.app_icon;
}
