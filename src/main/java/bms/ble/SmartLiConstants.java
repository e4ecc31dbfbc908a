/*
 * Holds the GATT service and characteristic UUIDs, all built on the Bluetooth base UUID, and two
 * device-name patterns compiled with flag 2, Pattern.CASE_INSENSITIVE.
 */
package bms.ble;

import java.util.UUID;
import java.util.regex.Pattern;

public interface SmartLiConstants {
    UUID SERVICE_UUID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    Pattern NAME_PATTERN = Pattern.compile("^smartLi[-_]?D?\\d{5,}$", 2);
    Pattern ALT_NAME_PATTERN = Pattern.compile("^(?:xiaoxiang BMS|smartLi.*)$", 2);
}
