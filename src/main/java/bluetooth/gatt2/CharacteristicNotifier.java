/*
 * Holds at most one DataReceivedCallback and hands it each delivered value wrapped in a Data; with
 * no callback set, deliver drops the value.
 */
package bluetooth.gatt2;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.DataReceivedCallback;

import no.nordicsemi.android.ble.data.Data;

public class CharacteristicNotifier {
    private DataReceivedCallback listener;

    public void deliver(BluetoothDevice device, byte[] value) {
        // The field is copied to a local so that the null check and the call use the same
        // reference.
        DataReceivedCallback listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.onDataReceived(device, new Data(value));
    }

    public CharacteristicNotifier clearListener() {
        this.listener = null;
        return this;
    }

    public CharacteristicNotifier setListener(DataReceivedCallback listener) {
        this.listener = listener;
        return this;
    }
}
