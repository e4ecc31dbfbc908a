package app.device.store;

import device.PhysicalDeviceType;

import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

/**
 * A row of the physical_devices table.
 */
public class PhysicalDevice {

    public long uuid;

    public String address;

    public String name;

    public PhysicalDeviceType type;

    public int flags;

    /**
     * Null maps to null in both directions. The codes are what the type column holds: the
     * migrations store 0 for batteries (ValbeVex), 1 for Peldevik controllers and look hubs up
     * by 5 (Multiplexer); the other types take the remaining codes in their declared order.
     */
    public static abstract class DeviceTypeMapper {
        private static final BiMap<PhysicalDeviceType, Integer> codes = ImmutableBiMap.<PhysicalDeviceType, Integer>builder()
            .put(PhysicalDeviceType.ValbeVex, 0)
            .put(PhysicalDeviceType.Peldevik, 1)
            .put(PhysicalDeviceType.BlackPeldevik, 2)
            .put(PhysicalDeviceType.PeldevikBoost, 3)
            .put(PhysicalDeviceType.SmartLiBms, 4)
            .put(PhysicalDeviceType.Multiplexer, 5)
            .put(PhysicalDeviceType.SmartSwitcher, 6)
            .put(PhysicalDeviceType.Voltmeter, 7)
            .put(PhysicalDeviceType.ZalrevelPir, 8)
            .build();

        public static PhysicalDeviceType fromCode(Integer code) {
            return code == null ? null : codes.inverse().get(code);
        }

        public static Integer toCode(PhysicalDeviceType type) {
            return type == null ? null : codes.get(type);
        }
    }
}
