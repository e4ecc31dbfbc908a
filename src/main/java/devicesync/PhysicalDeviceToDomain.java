package devicesync;

import app.device.store.PhysicalDevice;
import app.device.store.PhysicalDeviceMapper;

import java.util.function.Function;

/**
 * Stream map adapter that turns a stored physical_devices row into the domain device; other
 * input throws ClassCastException.
 */
public final class PhysicalDeviceToDomain implements Function {
    @Override
    public final Object apply(Object row) {
        return PhysicalDeviceMapper.toDomain((PhysicalDevice) row);
    }
}
