/*
 * GATT service and characteristic UUIDs for the voltmeter, and a case-insensitive device-name
 * pattern with two alternatives.
 */
package app.voltmeter2;

import java.util.UUID;
import java.util.regex.Pattern;

public interface BleConstants {

    UUID SERVICE_UUID = UUID.fromString(
            "0000fff0-0000-1000-8000-00805f9b34fb");
    UUID CHARACTERISTIC_UUID = UUID.fromString(
            "0000fff4-0000-1000-8000-00805f9b34fb");

    Pattern NAME_PATTERN = Pattern.compile("Battery Monitor|ZX-1689", Pattern.CASE_INSENSITIVE);
}
