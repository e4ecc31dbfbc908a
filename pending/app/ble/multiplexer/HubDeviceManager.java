package app.ble.multiplexer;

import android.bluetooth.BluetoothDevice;

import e5.k_2;

import device.DeviceCategory;
import device.VirtualDevice;

import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import java.util.HashSet;
import java.util.Map;

import frame.codec.MessageDecoder;
import frame.codec.MessageHandler;

import ve.c_2;

import we.b_2;

/**
 * Collects the hub's sub-devices from decoded packets, keyed by payload type, and compares the
 * reported device type with the one given at construction.
 */
abstract class HubDeviceManager implements b_2, c_2 {
    private final n.h_2 devicesByKey;
    private final MessageHandler listener;
    private final MessageDecoder pendingSet;
    private final int deviceType;
    private boolean busy = false;

    private BluetoothDevice device;

    protected HubDeviceManager(final int id) {
        this.listener = new HubDeviceListener(this);
        pendingSet = new MessageDecoder();
        deviceType = id;
        devicesByKey = new n.h_2();
    }

    public static String nameOf(n.h_2 collection, Integer index) {
        return nameFor(collection, index);
    }

    static n.h_2 devicesOf(HubDeviceManager manager) {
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

    protected abstract void onMismatch(final n.h_2 set, final int value);


    public final void onFailure(BluetoothDevice deviceInfo, xe.a_2 packet) {
        a(deviceInfo, -0x6);
    }


    protected abstract void onError(final String message);


    @Override
    public final void o(final BluetoothDevice deviceInfo, final xe.a_2 packet) {
        // Stored before decoding, so listener callbacks raised during the decode can pass this
        // sender to a().
        this.device = deviceInfo;

        byte[] packetData = packet.e();

        if (packetData == null || !this.pendingSet.decode(packetData, this.listener)) {
            onFailure(deviceInfo, packet);
        }
    }

    /**
     * Codes 32 to 35 map to the four categories. Any other code yields an empty Optional, which
     * onNamedEntry treats as a failure.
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

    private static String nameFor(n.h_2 collection, Integer index) {
        VirtualDevice description = (VirtualDevice) collection.t(index);
        return description.getLogicalId();
    }

    private static Map indexByName(n.h_2 collection) {
        // Two devices with the same logical id make Collectors.toMap throw IllegalStateException.
        return IntStream.range(0, collection.s()).boxed().collect(Collectors.toMap(new SensorNameFunction(collection), new SensorValueFunction(collection)));
    }

    // Compares both device sets by logical id.
    protected final void reconcile(final n.h_2 currentDevices, final n.h_2 previousDevices, final n.h_2 addedDevices, final n.h_2 updatedDevices, final n.h_2 removedDevices, final n.h_2 unchangedDevices) {
        k_2.d(addedDevices.m());
        k_2.d(updatedDevices.m());
        k_2.d(removedDevices.m());
        k_2.d(unchangedDevices.m());

        // A null current set, or one that passes the m() check, puts the whole previous set into
        // removedDevices and nothing is compared.
        if (currentDevices == null || currentDevices.m()) {
            removedDevices.p(previousDevices);
            return;
        }
        Map currentByName = indexByName(currentDevices);
        Map previousByName = indexByName(previousDevices);
        HashSet<String> names = new HashSet<>();
        names.addAll(currentByName.keySet());
        names.addAll(previousByName.keySet());
        // Example: before, A is under 0 and B under 1; now, B is under 0 and C under 1. A goes to
        // removed under 0, C to added under 1, and B to unchanged under 1 and, since its key
        // moved, to updated under 0.
        for (String name : names) {
            Integer index = (Integer) currentByName.get(name);
            Integer previousIndex = (Integer) previousByName.get(name);
            boolean hasCurrent = index != null;
            boolean hasPrevious = previousIndex != null;
            if (hasCurrent && !hasPrevious) {
                addedDevices.o(index, (VirtualDevice) currentDevices.f(index));
            } else if (hasCurrent || !hasPrevious) {
                if (hasCurrent) {
                    VirtualDevice description = (VirtualDevice) currentDevices.f(index);
                    // Unchanged is keyed by the previous key but holds the current description.
                    unchangedDevices.o(previousIndex, description);
                    if (!index.equals(previousIndex)) {
                        updatedDevices.o(index, description);
                    }
                }
            } else {
                removedDevices.o(previousIndex, (VirtualDevice) previousDevices.f(previousIndex));
            }
        }
    }
}
