package app.devices3;

import java.util.function.Function;

/**
 * Function that looks an address up in the registry's hub id index, through
 * DiscoveredDeviceRegistry.lookupName; an address with no unique id gives "".
 */
public final class CurveNotifier implements Function<String, String> {
    public final DiscoveredDeviceRegistry registry;

    public CurveNotifier(DiscoveredDeviceRegistry registry) {
        this.registry = registry;
    }

    @Override
    public final String apply(String address) {
        return DiscoveredDeviceRegistry.lookupName(registry, address);
    }
}
