package valbevex;

import app.bluetooth.BluetoothSession;
import app.bluetooth.SessionCallbacks;

import java.util.Collection;

import io.reactivex.Completable;

/**
 * A Bluetooth session that can also read battery measurements.
 */
public interface BatteryReader extends BluetoothSession {
  void setListener(SessionCallbacks callbacks);

  /**
   * ValbeVexConnection treats the elements as MeasurementType; an empty collection reads
   * nothing.
   */
  Completable readCellVoltages(Collection types);
}
