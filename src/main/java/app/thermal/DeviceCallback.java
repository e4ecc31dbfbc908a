/*
 * Device list hooks: find a device's position, remove it, or move it to an index.
 */
package app.thermal;

import device.PhysicalDevice;

import java.util.OptionalInt;

public interface DeviceCallback {
  OptionalInt findPosition(PhysicalDevice device);

  void removeDevice(PhysicalDevice device);

  void setPosition(PhysicalDevice device, int index);
}
