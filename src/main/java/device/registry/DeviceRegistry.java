package device.registry;

import app.battery3.BatteryStatus;

public interface DeviceRegistry {
  /**
   * Receives the address of the device that changed.
   */
  interface Listener {
    void onChange(String address);
  }

  void addListener(Listener l);

  BatteryStatus getDevice(String address);

  void removeListener(Listener l);

  /**
   * The hub server's name for a voltmeter's live status.
   */
  default BatteryStatus getSettings(String address) {
    return getDevice(address);
  }
}
