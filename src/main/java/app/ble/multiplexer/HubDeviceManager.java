/*
 * Receives packets from one BLE peer and decodes them into a HubDeviceListener. Subclasses react
 * to a type match, a mismatch, an error text or a failed request. onDataReceived stores the sender
 * first and then runs MessageDecoder.decode. The listener writes back into this manager's device
 * array and busy flag through the package-level static accessors. kindFromCode maps codes 32 to 35
 * to the four device categories the listener can store. reconcile is a separate helper that splits
 * two device arrays, matched by logical id, into added, updated, removed and unchanged sets.
 */
package app.ble.multiplexer;

import android.bluetooth.BluetoothDevice;

import com.google.common.base.Preconditions;

import device.DeviceCategory;
import device.VirtualDevice;

import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import java.util.HashSet;
import java.util.Map;

import frame.codec.MessageDecoder;
import frame.codec.MessageHandler;

import no.nordicsemi.android.ble.callback.FailCallback;

import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;
import androidx.collection.SparseArrayCompat;
import no.nordicsemi.android.ble.data.Data;

abstract class HubDeviceManager implements ProfileDataCallback, FailCallback {
    /**
     * Devices found so far, keyed by the type carried in each named entry and filled by the
     * listener's store method.
     */
    private final SparseArrayCompat devicesByKey;
    private final MessageHandler listener;
    private final MessageDecoder pendingSet;
    private final int deviceType;
    /**
     * The listener sets this to true after an int value or after an unknown category. While it is
     * true, further entries and values are refused with -4.
     */
    private boolean busy = false;

    private BluetoothDevice device;

    protected HubDeviceManager(final int id) {
        this.listener = new HubDeviceListener(this);
        pendingSet = new MessageDecoder();
        deviceType = id;
        devicesByKey = new SparseArrayCompat();
    }

    public static String nameOf(SparseArrayCompat collection, Integer index) {
        return nameFor(collection, index);
    }

    static SparseArrayCompat devicesOf(HubDeviceManager manager) {
        return manager.devicesByKey;
    }

    static boolean isBusy(HubDeviceManager manager) {
        return manager.busy;
    }

    static BluetoothDevice deviceOf(HubDeviceManager manager) {
        return manager.device;
    }

    static int typeOf(HubDeviceManager manager) {
        return manager.deviceType;
    }

    static void setBusy(HubDeviceManager manager, boolean busy) {
        manager.busy = busy;
    }

    static Optional findKind(HubDeviceManager manager, int code) {
        return manager.kindFromCode(code);
    }

    protected abstract void onMatch();

    protected abstract void onMismatch(final SparseArrayCompat set, final int value);


    public final void onFailure(BluetoothDevice deviceInfo, Data packet) {
        onRequestFailed(deviceInfo, -0x6);
    }


    protected abstract void onError(final String message);


    @Override
    public final void onDataReceived(final BluetoothDevice deviceInfo, final Data packet) {
        // Stored before decoding, so listener callbacks raised during the decode can pass this
        // sender to onRequestFailed().
        this.device = deviceInfo;

        byte[] packetData = packet.getValue();

        if (packetData == null || !this.pendingSet.decode(packetData, this.listener)) {
            onFailure(deviceInfo, packet);
        }
    }

    /**
     * Any code outside 32..35 gives an empty Optional, which the listener turns into a -6 failure.
     */
    private Optional kindFromCode(int code) {
        DeviceCategory category;
        switch (code) {
            case 32:
                category = DeviceCategory.Battery;
                break;
            case 33:
                category = DeviceCategory.Voltmeter;
                break;
            case 34:
                category = DeviceCategory.PeldevikController;
                break;
            case 35:
                category = DeviceCategory.Switcher;
                break;
            default:
                return Optional.empty();
        }

        return Optional.of(category);
    }

    private static String nameFor(SparseArrayCompat collection, Integer index) {
        // index is a position, not a key, so it must lie in 0..size()-1. The cast expects every
        // value to be a VirtualDevice.
        VirtualDevice description = (VirtualDevice) collection.valueAt(index);
        return description.getLogicalId();
    }

    private static Map indexByName(SparseArrayCompat collection) {
        // Builds a map from logical id to key. For example, keys {5: A, 9: B} give {A: 5, B: 9}.
        // Two devices with the same logical id make Collectors.toMap throw IllegalStateException.
        return (Map) IntStream.range(0, collection.size()).boxed().collect(Collectors.toMap(new SensorNameFunction(collection), new SensorValueFunction(collection)));
    }

    // Compares both device sets by logical id.
    protected final void reconcile(final SparseArrayCompat currentDevices, final SparseArrayCompat previousDevices, final SparseArrayCompat addedDevices, final SparseArrayCompat updatedDevices, final SparseArrayCompat removedDevices, final SparseArrayCompat unchangedDevices) {
        // All four output arrays must start empty, or checkArgument throws
        // IllegalArgumentException.
        Preconditions.checkArgument(addedDevices.isEmpty());
        Preconditions.checkArgument(updatedDevices.isEmpty());
        Preconditions.checkArgument(removedDevices.isEmpty());
        Preconditions.checkArgument(unchangedDevices.isEmpty());

        // A null current set, or one that passes the isEmpty() check, puts the whole previous set into
        // removedDevices and nothing is compared.
        if (currentDevices == null || currentDevices.isEmpty()) {
            removedDevices.putAll(previousDevices);
            return;
        }
        Map currentByName = indexByName(currentDevices);
        Map previousByName = indexByName(previousDevices);
        HashSet<String> names = new HashSet<>();
        names.addAll(currentByName.keySet());
        names.addAll(previousByName.keySet());
        // Names come from the union of both maps, so each name has a current key, a previous key,
        // or both.
        for (String name : names) {
            Integer index = (Integer) currentByName.get(name);
            Integer previousIndex = (Integer) previousByName.get(name);
            boolean hasCurrent = index != null;
            boolean hasPrevious = previousIndex != null;
            if (hasCurrent && !hasPrevious) {
                addedDevices.put(index, (VirtualDevice) currentDevices.get(index));
            } else if (hasCurrent || !hasPrevious) {
                if (hasCurrent) {
                    VirtualDevice description = (VirtualDevice) currentDevices.get(index);
                    unchangedDevices.put(previousIndex, description);
                    if (!index.equals(previousIndex)) {
                        updatedDevices.put(index, description);
                    }
                }
            } else {
                // A name present only in the previous set is recorded under its previous key with
                // the previous device.
                removedDevices.put(previousIndex, (VirtualDevice) previousDevices.get(previousIndex));
            }
        }
    }
}
