package generated;

import com.gallarex.btbattery.R;

/**
 * View, menu item and navigation ids by name. The fields are not final, so each value is read when used.
 */
public abstract class ResourceIds {
    public static int action_discard_update = R.id.action_discard_update;
    public static int action_update_zalrevel_pir = R.id.action_update_zalrevel_pir;
    public static int pir_details_action = R.id.pir_details_action;
    public static int save_profile = R.id.save_profile;
    public static int view_devices_destination = R.id.devicesFragment;
}
