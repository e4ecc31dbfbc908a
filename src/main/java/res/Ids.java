package res;

import com.gallarex.btbattery.R;

/**
 * View, menu item and navigation ids by name. The fields are not final, so each value is read when used.
 */
public abstract class Ids {
    public static int actionOpenProfiles = R.id.actionOpenProfiles;
    public static int stats_btn_refresh = R.id.stats_btn_refresh;
}
