package response;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.data.Data;

/**
 * Handles the packets that a BLE request receives: each value the request gets goes to onPacket.
 */
public interface ResponseListener extends DataReceivedCallback {

    void onPacket(BluetoothDevice device, Data response);

    @Override
    default void onDataReceived(BluetoothDevice device, Data data) {
        onPacket(device, data);
    }
}
