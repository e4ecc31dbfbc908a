package app.ids;

import com.gallarex.btbattery.R;

/**
 * View, menu item and navigation ids by name. The fields are not final, so each value is read when used.
 */
public abstract class IdResourceIds {
    public static int action_batch = R.id.action_batch;
    public static int action_battery_group = R.id.action_battery_group;
    public static int action_details = R.id.action_details;
    public static int action_list = R.id.action_list;
    public static int action_pause = R.id.action_pause;
    public static int action_peldevik_group = R.id.action_peldevik_group;
    public static int action_ready = R.id.action_ready;
    public static int action_select = R.id.action_select;
    public static int action_status = R.id.action_status;
    public static int createOrUpdateWorkspace = R.id.createOrUpdateWorkspace;
    public static int removeProfile = R.id.removeProfile;
}
