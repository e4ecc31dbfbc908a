/*
 * Declares the GATT service and characteristic UUIDs that SmartSwitcherDevice looks up, plus one
 * further service UUID.
 */
package app.bluetooth.switcher;

import java.util.UUID;

public interface BleUuids {
    UUID serviceUuid = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    UUID characteristicUuid = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    UUID legacyServiceUuid = UUID.fromString("00000b00-0000-1000-8000-00805f9b34fb");
}
