package device;

/**
 * Device that is hosted on a {@link device.PhysicalDevice}.
 */
public interface HostedDevice extends Device {

    /**
     * Returns a hosted device associated with the given physical device.
     */
    HostedDevice withPhysicalDevice(PhysicalDevice physicalDevice);

    PhysicalDevice getPhysicalDevice();

    /** The same as getPhysicalDevice(). */
    default PhysicalDevice getDevice() {
        return getPhysicalDevice();
    }

    /** The same as getPhysicalDevice(). */
    default PhysicalDevice getDeviceInfo() {
        return getPhysicalDevice();
    }

    default PhysicalDevice getDescriptor() {
        return getPhysicalDevice();
    }
}
