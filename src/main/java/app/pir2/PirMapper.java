/*
 * Converts between stored PirEntity rows and the device model. Logical ids have the form "pir:"
 * followed by the decimal row uuid, and parseDeviceId reverses formatDeviceId.
 */
package app.pir2;

import device.PhysicalDevice;

import devices.model.ZalrevelPirDevice;

public abstract class PirMapper {
    public static long parseDeviceId(String logicalId) {
        // An empty id maps to 0, the uuid that insert binds as NULL.
        if (logicalId.isEmpty()) {
            return 0;
        }
        if (logicalId.startsWith("pir:")) {
            // "pir:42" gives 42; text after the prefix that is not a decimal long throws
            // NumberFormatException.
            return Long.parseLong(logicalId.substring(4), 10);
        }
        throw new IllegalArgumentException("Unrecognized PIR ID: " + logicalId);
    }

    public static String formatDeviceId(long uuid) {
        return "pir:" + uuid;
    }

    public static ZalrevelPirDevice toDeviceEntity(PirEntity entity, PhysicalDevice physical) {
        return ZalrevelPirDevice.builder()
            .withIdentifier(formatDeviceId(entity.uuid))
            .withHost(physical)
            .withFriendlyName(entity.friendlyName)
            .withScreenFired(entity.isScreenOn)
            .build();
    }

    public static PirEntity fromDeviceEntity(ZalrevelPirDevice device) {
        return copyFromDeviceEntity(new PirEntity(), device);
    }

    /**
     * Sets only uuid, friendlyName and isScreenOn. deviceUuid and workspaceProfileUuid keep their
     * previous values, which for fromDeviceEntity are 0 and null.
     */
    public static PirEntity copyFromDeviceEntity(PirEntity entity, ZalrevelPirDevice device) {
        entity.uuid = parseDeviceId(device.getLogicalId());
        entity.friendlyName = device.getFriendlyName();
        entity.isScreenOn = device.isScreenFired();
        return entity;
    }
}
