/*
 * Single-method contract that receives a DeviceDiscoveryFragment to inject into.
 */
package discovery;

import com.gallarex.btbattery.ui.discovery.DeviceDiscoveryFragment;

public interface DeviceDiscoveryInjector {

    void inject(DeviceDiscoveryFragment fragment);
}
