package app.hub;

import device.PhysicalDeviceType;
import device.VirtualDevice;

/**
 * A device behind a hub (multiplexer), known by the hub's table: its name, address and the
 * physical type the hub reports for it. {@link HubPhysicalDevice} is the one implementation.
 */
public interface SwitchDevice extends VirtualDevice {

    String getName();

    void setName(String name);

    String getDeviceAddress();

    void setDeviceAddress(String deviceAddress);

    PhysicalDeviceType getPhysicalType();

    void setPhysicalType(PhysicalDeviceType physicalType);
}
