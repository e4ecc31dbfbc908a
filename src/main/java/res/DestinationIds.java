package res;

import com.gallarex.btbattery.R;

/**
 * View, menu item and navigation ids by name. The fields are not final, so each value is read when used.
 */
public abstract class DestinationIds {
    public static int batteryDetailsFragment = R.id.batteryDetailsFragment;
    public static int devicesFragment = R.id.devicesFragment;
    public static int groupDetailsFragment = R.id.groupDetailsFragment;
}
