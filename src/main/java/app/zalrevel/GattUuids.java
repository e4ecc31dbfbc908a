/*
 * Collects the GATT service and characteristic UUIDs that ZalrevelDevice looks up; because this is
 * an interface, implementing classes use the names unqualified.
 */
package app.zalrevel;

import java.util.UUID;

public interface GattUuids {

    /**
     * Written in the standard Bluetooth base UUID form, while every other constant shares one
     * other base and differs only in its first group.
     */
    UUID LEGACY_SERVICE_UUID = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");

    UUID PRIMARY_SERVICE_UUID = UUID.fromString("d35bfee0-e01c-9fac-ba8d-7ce20bdba0c6");
    UUID STATUS_CHARACTERISTIC_UUID = UUID.fromString("d35bfee2-e01c-9fac-ba8d-7ce20bdba0c6");
    UUID COMMAND_CHARACTERISTIC_UUID = UUID.fromString("d35bfee3-e01c-9fac-ba8d-7ce20bdba0c6");

    UUID DATA_CHARACTERISTIC_UUID = UUID.fromString("d35b1000-e01c-9fac-ba8d-7ce20bdba0c6");
    UUID DATA_NOTIFY_UUID = UUID.fromString("d35b1001-e01c-9fac-ba8d-7ce20bdba0c6");
    UUID DATA_WRITE_UUID = UUID.fromString("d35b1002-e01c-9fac-ba8d-7ce20bdba0c6");

    UUID CONFIG_UUID = UUID.fromString("d35bfee4-e01c-9fac-ba8d-7ce20bdba0c6");

    UUID SECONDARY_SERVICE_UUID = UUID.fromString("d35b5000-e01c-9fac-ba8d-7ce20bdba0c6");
    UUID SECONDARY_CHAR_UUID = UUID.fromString("d35b5003-e01c-9fac-ba8d-7ce20bdba0c6");
}
