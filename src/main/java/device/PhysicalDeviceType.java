package device;

/**
 * Represents type of actual hardware device. High-level
 * devices are described by {@link device.DeviceCategory}.
 */
public enum PhysicalDeviceType {
    ValbeVex,
    Peldevik,
    BlackPeldevik,
    /**
     * PeldevikBoost, SmartSwitcher, Voltmeter and Multiplexer fail
     * PhysicalDeviceTypes.isSupportedType.
     */
    PeldevikBoost,
    SmartLiBms,
    SmartSwitcher,
    Voltmeter,
    Multiplexer,
    ZalrevelPir
}
