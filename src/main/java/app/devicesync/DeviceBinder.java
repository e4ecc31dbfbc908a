/*
 * Adapts DeviceManager's binding step to a raw Function. Each input is cast to DeviceData and
 * passed, with the stored manager and device type, to DeviceManager.createBindingFor, which builds
 * the DeviceEvent.
 */
package app.devicesync;

import app.remotedevice.dao.DeviceData;

import device.PhysicalDeviceType;

import java.util.function.Function;

public final class DeviceBinder implements Function {

    public final DeviceManager manager;
    public final PhysicalDeviceType kind;

    public DeviceBinder(DeviceManager socketScheduler, PhysicalDeviceType physicalDeviceType) {
        this.manager = socketScheduler;
        this.kind = physicalDeviceType;
    }

    @Override
    public final Object apply(Object input) {
        return DeviceManager.createBindingFor(this.manager, this.kind, (DeviceData) input);
    }
}
