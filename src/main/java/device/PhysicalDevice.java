package device;

public interface PhysicalDevice {

    DeviceIdentifier identifier();

    /**
     * PhysicalDeviceTypes.hasType compares this value with ==.
     */
    PhysicalDeviceType type();

    String deviceAddress();

    String getName();

}
