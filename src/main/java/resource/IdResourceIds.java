package resource;

import com.gallarex.btbattery.R;

/**
 * View, menu item and navigation ids by name. The fields are not final, so each value is read when used.
 */
public abstract class IdResourceIds {
    public static int action_start_recharge_reboot = R.id.action_start_recharge_reboot;
    public static int action_update_battery = R.id.action_update_battery;
}
