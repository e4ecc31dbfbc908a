/*
 * Adapts DeviceHandleTable.addDevice to a Consumer of HostedDevice, so each accepted device is
 * registered in the bound table.
 */
package app.bluetooth.hubs;

import device.HostedDevice;

import java.util.function.Consumer;

public final class DeviceAddConsumer implements Consumer<HostedDevice> {

    public final DeviceHandleTable table;

    public DeviceAddConsumer(DeviceHandleTable table) {
        this.table = table;
    }

    @Override
    public final void accept(HostedDevice hostedDevice) {
        table.addDevice(hostedDevice);
    }

}
