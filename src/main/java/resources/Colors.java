package resources;

import com.gallarex.btbattery.R;

/**
 * Color ids by name. The fields are not final, so each value is read when used.
 */
public abstract class Colors {
    public static int accent = R.color.accent;
    public static int cardSelected = R.color.cardSelected;
    public static int emphasis = R.color.emphasis;
    public static int error = R.color.error;
    public static int neutral = R.color.neutral;
    public static int warning = R.color.warning;
}
