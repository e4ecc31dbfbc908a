package res;

import com.gallarex.btbattery.R;

/**
 * String ids by name. The fields are not final, so each value is read when used.
 */
public abstract class Strings {
    public static int peldevik_statistics_title = R.string.peldevik_statistics_title;
    public static int peldevik_statistics_y_kwh = R.string.peldevik_statistics_y_kwh;
    public static int peldevik_statistics_y_mwh = R.string.peldevik_statistics_y_mwh;
    public static int peldevik_statistics_y_wh = R.string.peldevik_statistics_y_wh;
    public static int stats_header_title = R.string.stats_header_title;
    public static int stats_insufficient_data = R.string.stats_insufficient_data;
}
