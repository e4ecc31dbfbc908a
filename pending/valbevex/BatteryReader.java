package valbevex;

import app.bluetooth.BluetoothSession;
import app.bluetooth.SessionCallbacks;

import java.util.Collection;

import reactive.BluetoothStateRequest;

/**
 * A Bluetooth session that can also read battery measurements.
 */
public interface BatteryReader extends BluetoothSession {
  void setListener(SessionCallbacks callbacks);

  /**
   * ValbeVexConnection treats the elements as MeasurementType; an empty collection reads
   * nothing.
   */
  BluetoothStateRequest readCellVoltages(Collection types);
}
