/*
 * Holds three fixed UUID constants, named for a battery service and its notify and write
 * characteristics, parsed once when the interface initialises.
 */
package app.peldevik;

import java.util.UUID;

public interface CharacteristicUuids {

    UUID BATTERY_SERVICE_UUID = UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb");
    UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");

}
