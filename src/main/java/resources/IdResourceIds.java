package resources;

import com.gallarex.btbattery.R;

/**
 * View, menu item and navigation ids by name. The fields are not final, so each value is read when used.
 */
public abstract class IdResourceIds {
    public static int actionOpenBoostSettings = R.id.actionOpenBoostSettings;
    public static int actionOpenBoostStats = R.id.actionOpenBoostStats;
    public static int actionOpenProfiles = R.id.actionOpenProfiles;
    public static int actionOpenSettings = R.id.actionOpenSettings;
    public static int actionOpenStats = R.id.actionOpenStats;
    public static int openFirstControllerItem = R.id.openFirstControllerItem;
}
