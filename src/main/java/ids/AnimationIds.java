package ids;

import com.gallarex.btbattery.R;

/**
 * Raw ids by name. The fields are not final, so each value is read when used.
 */
public abstract class AnimationIds {
    public static int groupAwaitingBle = R.raw.group_awaiting_ble;
    public static int groupAwaitingBleOrNetwork = R.raw.group_awaiting_ble_or_network;
    public static int groupAwaitingNetwork = R.raw.group_awaiting_network;
    public static int hubAwaitingBle = R.raw.hub_awaiting_ble;
}
