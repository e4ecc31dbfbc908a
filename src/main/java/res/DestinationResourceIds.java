package res;

import com.gallarex.btbattery.R;

/**
 * View, menu item and navigation ids by name. The fields are not final, so each value is read when used.
 */
public abstract class DestinationResourceIds {
    public static int controllerDestination = R.id.peldevikBoostSettingsFragment;
    public static int devicesDestination = R.id.devicesFragment;
    public static int groupDetailsDestination = R.id.peldevikGroupDetailsFragment;
    public static int peldevikDestination = R.id.peldevikDetailsFragment;
    public static int profileDestination = R.id.peldevikControllerSettingsFragment;
}
