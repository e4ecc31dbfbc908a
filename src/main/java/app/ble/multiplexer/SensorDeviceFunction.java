/*
 * Serves as the Optional.map step that turns a DeviceCategory into a HubPhysicalDevice named after
 * the held payload, through HubDeviceListener.createDevice.
 */
package app.ble.multiplexer;

import device.DeviceCategory;

import java.util.function.Function;

import frame.codec.NamedBytePayload;

public final class SensorDeviceFunction implements Function {
    public final NamedBytePayload sensorInfo;

    public SensorDeviceFunction(NamedBytePayload namedBytePayload) {
        this.sensorInfo = namedBytePayload;
    }

    @Override
    public final Object apply(Object from) {
        return HubDeviceListener.createDevice(this.sensorInfo, (DeviceCategory) from);
    }
}
