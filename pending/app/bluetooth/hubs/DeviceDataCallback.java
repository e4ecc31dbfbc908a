/*
 * Adapts BleGattServer.subscribeClient to a Consumer of client connections. The device, a byte
 * array and the Bluetooth device are fixed at construction, and each accepted connection is
 * subscribed with them.
 */
package app.bluetooth.hubs;

import android.bluetooth.BluetoothDevice;

import device.Device;

import java.util.function.Consumer;

public final class DeviceDataCallback implements Consumer<BleGattServer.ClientConnection> {

    public final Device device;
    public final byte[] data;
    public final BluetoothDevice bluetoothDevice;

    public DeviceDataCallback(Device device, byte[] data, BluetoothDevice bluetoothDevice) {
        this.device = device;
        this.data = data;
        this.bluetoothDevice = bluetoothDevice;
    }

    @Override
    public final void accept(BleGattServer.ClientConnection conn) {
        BleGattServer.subscribeClient(device, data, bluetoothDevice, conn);
    }

}
