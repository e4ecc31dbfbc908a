/*
 * Adapts LogicalConnectionsManager.PhysicalDeviceListener.resolveChildDevice into a Function. Each
 * HostedDevice input is resolved against the device fixed at construction, and any other non-null
 * input fails with ClassCastException.
 */
package app.connection;

import device.HostedDevice;
import device.PhysicalDevice;

import java.util.function.Function;

public final class DeviceFunction implements Function {

    public final PhysicalDevice device;

    public DeviceFunction(PhysicalDevice device) {
        this.device = device;
    }

    @Override
    public final Object apply(Object obj) {
        return LogicalConnectionsManager.PhysicalDeviceListener.resolveChildDevice(device, (HostedDevice) obj);
    }
}
