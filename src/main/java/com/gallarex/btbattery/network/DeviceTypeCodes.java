package com.gallarex.btbattery.network;

import device.PhysicalDeviceType;
import java.util.Optional;

/**
 * Maps device types to numeric codes and back. The two directions are not exact inverses, because
 * code 9 is also read as PeldevikBoost.
 */
public abstract class DeviceTypeCodes {
    public static Optional<Integer> toCode(final PhysicalDeviceType physicalDeviceType) {
        // Switching on a null enum throws NullPointerException. Types with no code give an empty
        // Optional.
        switch (physicalDeviceType) {
            case ValbeVex:
                return Optional.of(1);
            case Peldevik:
                return Optional.of(2);
            case BlackPeldevik:
                return Optional.of(3);
            case SmartLiBms:
                return Optional.of(4);
            case SmartSwitcher:
                return Optional.of(5);
            case Voltmeter:
                return Optional.of(6);
            case ZalrevelPir:
                return Optional.of(7);
            case PeldevikBoost:
                return Optional.of(8);
            default:
                return Optional.empty();
        }
    }

    /**
     * Any code outside 1..9, including 0, gives an empty Optional.
     */
    public static Optional<PhysicalDeviceType> fromCode(final int code) {
        switch (code) {
            case 1:
                return Optional.of(PhysicalDeviceType.ValbeVex);
            case 2:
                return Optional.of(PhysicalDeviceType.Peldevik);
            case 3:
                return Optional.of(PhysicalDeviceType.BlackPeldevik);
            case 4:
                return Optional.of(PhysicalDeviceType.SmartLiBms);
            case 5:
                return Optional.of(PhysicalDeviceType.SmartSwitcher);
            case 6:
                return Optional.of(PhysicalDeviceType.Voltmeter);
            case 7:
                return Optional.of(PhysicalDeviceType.ZalrevelPir);
            // Both 8 and 9 decode to PeldevikBoost, but toCode only ever produces 8. A round trip
            // of 9 therefore comes back as 8.
            case 8:
            case 9:
                return Optional.of(PhysicalDeviceType.PeldevikBoost);
            default:
                return Optional.empty();
        }
    }
}
