/*
 * Converts between the stored Voltmeter record and the VoltmeterDevice model. toVoltmeterProto
 * decodes the stored codes and formats the id, while copyFromProto and toVoltmeterConfig parse the
 * id and encode the codes back. Each decode and encode pair is an exact inverse on its four
 * values, and any other value throws IllegalArgumentException.
 */
package app.voltmeter;

import app.voltmeter3.VoltmeterDevice;
import device.PhysicalDevice;

public abstract class VoltmeterMapper {
    /**
     * Stored values -4 to -1 map to 3 to 0, so type equals -stored - 1. For example, -3 gives 2,
     * and encodeBatteryType(2) gives -3 back.
     */
    private static int decodeStoredBatteryType(int storedType) {
        switch (storedType) {
            case -4:
                return 3;
            case -3:
                return 2;
            case -2:
                return 1;
            case -1:
                return 0;
            default:
                throw new IllegalArgumentException("Unknown stored battery type" + storedType);
        }
    }

    private static int encodeBatteryType(int batteryType) {
        switch (batteryType) {
            case 3:
                return -4;
            case 2:
                return -3;
            case 1:
                return -2;
            case 0:
                return -1;
            default:
                throw new IllegalArgumentException("Unknown battery type" + batteryType);
        }
    }

    /**
     * Unlike battery type, this table is not a simple offset: -4 gives 0, while -3, -2 and -1 give
     * 3, 2 and 1. encodeCapacityType(3) returns -3, which restores the stored value.
     */
    private static int decodeStoredCapacity(int storedType) {
        switch (storedType) {
            case -4:
                return 0;
            case -3:
                return 3;
            case -2:
                return 2;
            case -1:
                return 1;
            default:
                throw new IllegalArgumentException("Unknown stored capacity type" + storedType);
        }
    }

    private static int encodeCapacityType(int capacityType) {
        switch (capacityType) {
            case 0:
                return -4;
            case 1:
                return -1;
            case 2:
                return -2;
            case 3:
                return -3;
            default:
                throw new IllegalArgumentException("Unknown capacity type" + capacityType);
        }
    }

    /**
     * An empty id yields 0. Otherwise the id must start with "voltmeter:", and the text after
     * those 10 prefix characters is parsed as a base-10 long, so "voltmeter:42" gives 42. The bare
     * prefix or non-digit text throws NumberFormatException, and a null id throws
     * NullPointerException at isEmpty.
     */
    public static long parseVoltmeterId(String id) {
        if (id.isEmpty()) {
            return 0;
        }

        if (!id.startsWith("voltmeter:")) {
            throw new IllegalArgumentException("Unrecognized voltmeter ID: " + id);
        }

        return Long.parseLong(id.substring(10), 10);
    }

    /**
     * Inverse of parseVoltmeterId for any uuid, including 0, which formats as "voltmeter:0" rather
     * than an empty string.
     */
    public static String formatVoltmeterId(long uuid) {
        return "voltmeter:" + uuid;
    }

    public static VoltmeterDevice toVoltmeterProto(Voltmeter source, PhysicalDevice sessionDevice) {
        return VoltmeterDevice.builder()
                .identifier(formatVoltmeterId(source.uuid))
                .host(sessionDevice)
                .friendlyName(source.friendlyName)
                .batteryType(decodeStoredBatteryType(source.batteryType))
                .capacity(decodeStoredCapacity(source.batteryCapacity))
                .isNotificationEnabled(source.enableNotification)
                .isSmartSocEstimationEnabled(source.enableSmartSoc)
                .build();
    }

    public static Voltmeter toVoltmeterConfig(VoltmeterDevice source) {
        return copyFromProto(new Voltmeter(), source);
    }

    /**
     * Mutates and returns target. Fields are assigned in order, so an unknown battery code throws
     * after uuid and friendlyName are already written, and an unknown capacity code throws after
     * batteryType is written too.
     */
    public static Voltmeter copyFromProto(Voltmeter target, VoltmeterDevice source) {
        target.uuid = VoltmeterMapper.parseVoltmeterId(source.getLogicalId());
        target.friendlyName = source.getFriendlyName();
        target.batteryType = VoltmeterMapper.encodeBatteryType(source.getBatteryType());
        target.batteryCapacity = VoltmeterMapper.encodeCapacityType(source.getCapacity());
        target.enableNotification = source.isNotificationEnabled();
        target.enableSmartSoc = source.isSmartSocEstimationEnabled();
        return target;
    }
}
