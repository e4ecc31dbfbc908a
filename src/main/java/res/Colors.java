package res;

import com.gallarex.btbattery.R;

/**
 * Color ids by name. The fields are not final, so each value is read when used.
 */
public abstract class Colors {
    public static int below_average = R.color.below_average;
    public static int so_white_hi = R.color.so_white_hi;
    public static int so_white_med = R.color.so_white_med;
}
