/*
 * Applies decoded hub messages to the state of its HubDeviceManager, which it reaches only through
 * that manager's static accessors. A named entry whose value maps to a known category becomes a
 * HubPhysicalDevice, stored in the manager's device array under the payload's type.
 * SensorDeviceFunction and SensorDeviceConsumer connect Optional.map and ifPresent to the static
 * createDevice and addDevice. An int value marks the manager busy and is compared with its
 * expected type, which leads to onMatch or onMismatch. While the manager is busy, both kinds of
 * message are refused with onRequestFailed(-4), using the sender the manager stored before
 * decoding.
 */
package app.ble.multiplexer;

import android.bluetooth.BluetoothDevice;

import device.DeviceCategory;
import device.VirtualDevice;

import app.hub.HubPhysicalDevice;

import frame.codec.BooleanPayload;
import frame.codec.IntPayload;
import frame.codec.MessageHandler;
import frame.codec.NamedBytePayload;
import frame.codec.TextPayload;

import com.google.common.base.Strings;

import java.util.Optional;
import androidx.collection.SparseArrayCompat;

class HubDeviceListener implements MessageHandler {
    /**
     * The manager whose device array, busy flag and last sender this listener reads and writes.
     */
    final HubDeviceManager owner;

    HubDeviceListener(HubDeviceManager manager) {
        this.owner = manager;
    }

    /**
     * createDevice and addDevice are static bridges, so the separate Function and Consumer classes
     * can reach the private newDevice and store methods.
     */
    public static VirtualDevice createDevice(NamedBytePayload namedBytePayload,
                                             DeviceCategory deviceCategory) {
        return newDevice(namedBytePayload, deviceCategory);
    }

    public static void addDevice(HubDeviceListener hubDeviceListener,
                                 NamedBytePayload namedBytePayload,
                                 VirtualDevice deviceDescription) {
        hubDeviceListener.store(namedBytePayload, deviceDescription);
    }

    private static VirtualDevice newDevice(NamedBytePayload namedBytePayload,
                                           DeviceCategory deviceCategory) {
        return new HubPhysicalDevice(namedBytePayload.getName(), deviceCategory);
    }

    private void store(NamedBytePayload namedBytePayload,
                       VirtualDevice deviceDescription) {
        HubDeviceManager manager = this.owner;
        SparseArrayCompat devices = HubDeviceManager.devicesOf(manager);
        // A second entry with the same type replaces the first, because SparseArrayCompat.put
        // overwrites an existing key.
        int type = namedBytePayload.getType();
        devices.put(type, deviceDescription);
    }

    @Override
    public void onAck() {
    }

    @Override
    public void onText(TextPayload textPayload) {
        HubDeviceManager manager = this.owner;
        // The text goes through Strings.emptyToNull before it reaches onError.
        String message = Strings.emptyToNull(textPayload.getText());
        manager.onError(message);
    }

    @Override
    public void onFlag(BooleanPayload booleanPayload) {
    }

    @Override
    public void onNamedEntry(NamedBytePayload namedBytePayload) {
        // Once busy, the entry is not stored; the stored sender and -4 go to onRequestFailed().
        if (HubDeviceManager.isBusy(this.owner)) {
            HubDeviceManager manager = this.owner;
            BluetoothDevice bluetoothDevice = HubDeviceManager.deviceOf(manager);
            manager.onRequestFailed(bluetoothDevice, -0x4);
            return;
        }
        HubDeviceManager manager = this.owner;
        int value = namedBytePayload.getValue();
        Optional optional = HubDeviceManager.findKind(manager, value);
        SensorDeviceFunction sensorDeviceFunction = new SensorDeviceFunction(namedBytePayload);
        // A known category builds a HubPhysicalDevice and stores it under the payload's type; an
        // unknown category stores nothing.
        Optional deviceOptional = optional.map(sensorDeviceFunction);
        SensorDeviceConsumer sensorDeviceConsumer = new SensorDeviceConsumer(this, namedBytePayload);
        deviceOptional.ifPresent(sensorDeviceConsumer);
        // An unknown category also marks the manager busy, so later entries and values on this
        // manager are refused with -4. A known category leaves busy as it was.
        if (optional.isEmpty()) {
            HubDeviceManager.setBusy(this.owner, true);
            HubDeviceManager failedManager = this.owner;
            BluetoothDevice bluetoothDevice = HubDeviceManager.deviceOf(failedManager);
            failedManager.onRequestFailed(bluetoothDevice, -0x6);
        }
    }

    @Override
    public void onValue(IntPayload intPayload) {
        if (HubDeviceManager.isBusy(this.owner)) {
            HubDeviceManager manager = this.owner;
            BluetoothDevice bluetoothDevice = HubDeviceManager.deviceOf(manager);
            manager.onRequestFailed(bluetoothDevice, -0x4);
            return;
        }
        // Busy is set before the comparison. After one value, later entries and values fail with
        // -4 whether this value matched or not.
        HubDeviceManager.setBusy(this.owner, true);
        int value = intPayload.getValue();
        int expectedType = HubDeviceManager.typeOf(this.owner);
        if (value == expectedType) {
            HubDeviceManager manager = this.owner;
            manager.onMatch();
            return;
        }
        // The mismatch handler gets the manager's own device array and the received value. For
        // example, a value of 7 against an expected type of 5 passes 7.
        HubDeviceManager mismatchedManager = this.owner;
        SparseArrayCompat devices = HubDeviceManager.devicesOf(mismatchedManager);
        int receivedType = intPayload.getValue();
        this.owner.onMismatch(devices, receivedType);
    }
}
