package valbevex;

import reactive.BluetoothStateRequest;

/**
 * Operations on one smart battery: reset, plus state and voltage requests.
 */
public interface BatteryDevice {
  void reset();

  BluetoothStateRequest observeState();

  BluetoothStateRequest observeVoltage();
}
