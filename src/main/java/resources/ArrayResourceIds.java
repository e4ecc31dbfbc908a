package resources;

import com.gallarex.btbattery.R;

/**
 * Array ids by name. The fields are not final, so each value is read when used.
 */
public abstract class ArrayResourceIds {
    public static int peldevik_options_voltages_ratios = R.array.peldevik_options_voltages_ratios;
}
