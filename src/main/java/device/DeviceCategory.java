package device;

/**
 * Represents high-level type of device.
 *
 * @see device.PhysicalDeviceType
 */
public enum DeviceCategory {
    /**
     * These constants share names with PhysicalDeviceType constants, but the two enums are never
     * equal.
     */
    Battery,
    PeldevikController,
    Switcher,
    Voltmeter,
    ZalrevelPir
}
