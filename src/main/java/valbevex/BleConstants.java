/*
 * Holds the GATT service and characteristic UUIDs used by the connection, and the device name
 * pattern, whose flag 2 makes matching case-insensitive.
 */
package valbevex;

import java.util.UUID;
import java.util.regex.Pattern;

public interface BleConstants {
    UUID serviceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    UUID notifyCharacteristicUuid = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    UUID writeCharacteristicUuid = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
    Pattern namePattern = Pattern.compile("^SmartBat-(([A-Z])(\\d{4,}))$", 2);
}
