package app.ids;

import com.gallarex.btbattery.R;

/**
 * View, menu item and navigation ids by name. The fields are not final, so each value is read when used.
 */
public abstract class DestinationIds {
    public static int deviceDiscoveryFragment = R.id.deviceDiscoveryFragment;
    public static int devicesFragment = R.id.devicesFragment;
}
