/*
 * Adapts BleGattServer.unsubscribeClientStatic to a Consumer of client connections. It holds a
 * device and its Bluetooth device, so each accepted connection is unsubscribed for that pair.
 */
package app.bluetooth.hubs;

import android.bluetooth.BluetoothDevice;

import device.Device;

import java.util.function.Consumer;

public final class DeviceConnectCallback implements Consumer<BleGattServer.ClientConnection> {

    public final Device device;
    public final BluetoothDevice bluetoothDevice;

    public DeviceConnectCallback(Device device, BluetoothDevice bluetoothDevice) {
        this.device = device;
        this.bluetoothDevice = bluetoothDevice;
    }

    @Override
    public final void accept(BleGattServer.ClientConnection conn) {
        BleGattServer.unsubscribeClientStatic(device, bluetoothDevice, conn);
    }

}
