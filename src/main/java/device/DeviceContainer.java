package device;

import java.util.Collection;

/**
 * Device that contains other devices.
 */
public interface DeviceContainer extends Device {

    /**
     * Raw collection; DefaultDeviceVisitor requires every element to be a Device.
     */
    public Collection getDevices();

}
