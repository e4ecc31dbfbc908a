/*
 * Adds inserting a device to the find, remove and reposition hooks.
 */
package app.thermal;

import device.PhysicalDevice;

public interface ExtendedDeviceCallback extends DeviceCallback {

  void addDevice(PhysicalDevice device);
}
