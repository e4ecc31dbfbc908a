package device;

public interface PhysicalDevice {

    DeviceIdentifier identifier();

    /**
     * PhysicalDeviceTypes.hasType compares this value with ==.
     */
    PhysicalDeviceType type();

    String deviceAddress();

    String getName();

    /** The same as identifier(), under the name most callers use. */
    default DeviceIdentifier getIdentifier() {
        return identifier();
    }

    /** The same as type(), under the name most callers use. */
    default PhysicalDeviceType getType() {
        return type();
    }

    /** The same as type(); some callers compare it with a PhysicalDeviceType under this name. */
    default PhysicalDeviceType getCategory() {
        return type();
    }

    /** The same as deviceAddress(), under the name the hub server uses. */
    default String getMacAddress() {
        return deviceAddress();
    }
}
