package resources;

import com.gallarex.btbattery.R;

/**
 * String ids by name. The fields are not final, so each value is read when used.
 */
public abstract class Strings {
    /** The PIR card's status: whether motion wakes the screen, worded as on the PIR's page. */
    public static int HIGH_LEVEL = R.string.pir_fired;
    public static int LOW_BATTERY = R.string.pir_not_fired;
}
