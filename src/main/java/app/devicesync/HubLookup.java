/*
 * Raw Function that casts each input to Device and resolves its stored DeviceEntity through
 * HubManager, throwing for unknown devices.
 */
package app.devicesync;

import device.Device;

import java.util.function.Function;

public final class HubLookup implements Function {

    public final HubManager manager;

    public HubLookup(HubManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object apply(Object input) {
        return HubManager.resolveDevice(this.manager, (Device) input);
    }
}
