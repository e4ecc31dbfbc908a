/*
 * Builds the navigation directions for the device discovery action; ActionOnlyNavDirections
 * carries just the action id from ResourceIdsC and no arguments.
 */
package discovery;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import app.ids.ResourceIdsC;

@SuppressWarnings("ALL")
public abstract class DeviceDiscoveryDirections {

    @NonNull
    public static NavDirections getDeviceDiscoveryAction() {

        ActionOnlyNavDirections result = new ActionOnlyNavDirections(ResourceIdsC.deviceDiscovery);

        return result;
    }
}
