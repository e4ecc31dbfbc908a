/*
 * Maps a string key to the device name held in the shared DiscoveredDeviceRegistry, through the
 * registry's static lookupName, so it can be passed wherever a Function is expected.
 */
package app.devices3;

import java.util.function.Function;

public final class DeviceIdResolver implements Function {
    public final DiscoveredDeviceRegistry registry;

    public DeviceIdResolver(final DiscoveredDeviceRegistry registry) {
        this.registry = registry;
    }

    @Override  // java.util.function.Function
    public final Object apply(final Object t) {
        return DiscoveredDeviceRegistry.lookupName(this.registry, (String) t);
    }
}
