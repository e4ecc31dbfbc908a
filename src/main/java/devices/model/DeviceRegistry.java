/*
 * Lookup, listing, removal and registration of devices, plus listeners that are told of removals.
 */
package devices.model;

import device.DeviceIdentifier;

import java.util.Optional;

import java.util.Collection;

public interface DeviceRegistry {

  Collection listDevices();

  void removeDevice(String identifier);

  Optional findDevice(String identifier);

  Optional findByQuery(DeviceIdentifier query);

  ZalrevelPirDevice register(ZalrevelPirDevice accessory);

  void addListener(DeviceListener listener);

  void removeListener(DeviceListener listener);

  /**
   * Receives only the removed device's logical id, not the device itself.
   */
  interface DeviceListener {
    void notifyRemoved(String logicalId);
  }
}
