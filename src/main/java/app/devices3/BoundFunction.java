package app.devices3;

import java.util.function.Function;

/**
 * Function that delegates to the presenter's lookup of a device's state for a component id.
 */
public final class BoundFunction implements Function<String, DiscoveredDeviceEntity> {

    public final DevicePresenter owner;

    public BoundFunction(DevicePresenter owner) {
        this.owner = owner;
    }

    /**
     * Each call passes the bound presenter explicitly to the static lookup.
     */
    @Override
    public final DiscoveredDeviceEntity apply(String componentId) {
        return DevicePresenter.findDeviceStateFor(owner, componentId);
    }
}
