package app.ids;

import com.gallarex.btbattery.R;

/**
 * Image ids by name. The fields are not final, so each value is read when used.
 */
public abstract class ImageIds {
    public static int largeIcon = R.mipmap.app_icon;
}
