package resources;

import com.gallarex.btbattery.R;

/**
 * String ids by name. The fields are not final, so each value is read when used.
 */
public abstract class Strings {
    public static int HIGH_LEVEL = R.string.HIGH_LEVEL;
    public static int LOW_BATTERY = R.string.LOW_BATTERY;
}
