/*
 * Receives BLE-level callbacks and parsed battery readings for one device and turns them into
 * timestamped events. It passes those events and the session lifecycle on to a replaceable
 * downstream SessionCallbacks. Link loss, device disconnection and device readiness are mapped to
 * onDisconnected or onConnected, with the owning reader as the session. The reader is held weakly.
 * Each forward reads the downstream field once and drops the event when it is null.
 */
package valbevex;

import android.bluetooth.BluetoothDevice;

import com.gallarex.btbattery.bluetooth.impl.BleCallbacks;

import device.PhysicalDevice;

import java.lang.ref.WeakReference;

import readings.ByteReading;
import readings.CapacityProductReading;
import readings.CountReading;
import readings.ErrorReading;
import readings.ProductValueReading;
import readings.ProductReading;
import readings.ScaledWordReading;
import readings.TenthsReading;
import readings.WordValueReading;
import readings.WordReading;

import app.bluetooth.BluetoothSession;
import app.bluetooth.ConnectionFailure;
import app.bluetooth.SessionCallbacks;

import app.protocol2.DataEntry;
import app.protocol2.EventSink;
import app.protocol2.TimedEvent;

import no.nordicsemi.android.ble.callback.RssiCallback;

import app.ble.event.CapacityEvent;
import app.ble.event.CurrentEvent;
import app.ble.event.CycleCountEvent;
import app.ble.event.AtteEvent;
import app.ble.event.ReportEvent;
import app.ble.event.SignalEvent;
import app.ble.event.StateOfChargeEvent;
import app.ble.event.VoltageEvent;

import logging.Logger;

import app.reflect.SignalStrength;
import app.reflect.Temperature;

import com.google.common.base.Preconditions;

final class BatteryEventForwarder
    extends BleCallbacks implements SessionCallbacks, RssiCallback {
  /**
   * Weak so that these callbacks do not keep the reader reachable; requireConnection fails once
   * the reader has been collected.
   */
  private final WeakReference connectionRef;
  /**
   * Built once from the physical device and attached to every event sent.
   */
  private final DataEntry deviceInfo;
  /**
   * Stays null until setDownstream is called, and the connection's stop sets it back to null, so
   * every forward checks it.
   */
  private SessionCallbacks downstream;

  BatteryEventForwarder(BatteryReader reader, PhysicalDevice device) {
    connectionRef = new WeakReference<>(reader);
    deviceInfo = DataEntry.PhysEntry.fromPhys(device);
  }

  /**
   * Throws NullPointerException with the given message if the reader has been garbage collected,
   * instead of passing a null session on.
   */
  private BatteryReader requireConnection() {
    return (BatteryReader) Preconditions.checkNotNull(
        (BatteryReader) connectionRef.get(),
        "BLE callbacks are alive while the session is not");
  }

  @Override
  public void onFailure(BluetoothSession session, ConnectionFailure reason) {
    // Copied into a local so the null check and the call see the same value even if setDownstream
    // runs in between.
    SessionCallbacks handler = downstream;
    if (handler != null) {
      handler.onFailure(session, reason);
    }
  }

  @Override
  public void onLinkLossOccurred(BluetoothDevice device) {
    // Lets the base class handle link loss first, then reports the owning session as disconnected.
    super.onLinkLossOccurred(device);
    onDisconnected(requireConnection());
  }

  @Override
  public void sendAll(TimedEvent... events) {
    EventSink handler = downstream;
    if (handler != null) {
      handler.sendAll(events);
    }
  }

  @Override
  public void onConnected(BluetoothSession session) {
    SessionCallbacks handler = downstream;
    if (handler != null) {
      handler.onConnected(session);
    }
  }

  @Override
  public void onDisconnected(BluetoothSession session) {
    SessionCallbacks handler = downstream;
    if (handler != null) {
      handler.onDisconnected(session);
    }
  }

  /**
   * Wall-clock milliseconds, used as the timestamp of every event built here.
   */
  public long timestamp() {
    return System.currentTimeMillis();
  }

  public DataEntry getDeviceInfo() {
    return deviceInfo;
  }

  public void emitAmperage(BluetoothDevice device, TenthsReading reading) {
    send(new CurrentEvent(deviceInfo, timestamp(), reading.getValue()));
  }

  public void emitCycles(BluetoothDevice device, CountReading reading) {
    send(new CycleCountEvent(deviceInfo, timestamp(), reading.getValue()));
  }

  public void emitDesignedCapacity(BluetoothDevice device, CapacityProductReading reading) {
    // The three capacity readings share CapacityEvent and differ only in the last argument: 0
    // here, 1 for remaining capacity and 2 for full-charge capacity.
    send(new CapacityEvent(deviceInfo, timestamp(), reading.getValue(), 0));
  }

  public void onError(BluetoothDevice device, ErrorReading reading) {
    Logger.tag("ble_smart_bat");
    device.getAddress();
    throw null;
  }

  public void emitFullChargeCapacity(BluetoothDevice device, ProductValueReading reading) {
    send(new CapacityEvent(deviceInfo, timestamp(), reading.getValue(), 2));
  }

  public void emitRemainingCapacity(BluetoothDevice device, ProductReading reading) {
    send(new CapacityEvent(deviceInfo, timestamp(), reading.getValue(), 1));
  }

  public void emitRemainingTime(BluetoothDevice device, WordValueReading reading) {
    send(new AtteEvent(deviceInfo, timestamp(), reading.getValue()));
  }

  @Override
  public void onDeviceReady(BluetoothDevice device) {
    super.onDeviceReady(device);
    // Downstream sees the session as connected only after the base class has handled device
    // readiness.
    onConnected(requireConnection());
  }

  public void emitStateOfCharge(BluetoothDevice device, ByteReading reading) {
    send(new StateOfChargeEvent(deviceInfo, timestamp(), reading.getValue()));
  }

  public void emitTemperature(BluetoothDevice device, ScaledWordReading reading) {
    // The raw value is in hundredths of a kelvin; a reading of 29815 gives 298.15 K.
    Temperature temp = Temperature.fromKelvin(reading.getValue() / 100.0f);
    send(new ReportEvent(deviceInfo, timestamp(), temp));
  }

  public void emitVoltage(BluetoothDevice device, WordReading reading) {
    send(new VoltageEvent(deviceInfo, timestamp(), reading.getValue()));
  }

  /**
   * Replaces the target of every forwarded event and lifecycle call; null makes them all no-ops.
   */
  public void setDownstream(SessionCallbacks handler) {
    downstream = handler;
  }

  @Override
  public void send(TimedEvent event) {
    EventSink handler = downstream;
    if (handler != null) {
      handler.send(event);
    }
  }

  @Override
  public void onDeviceDisconnected(BluetoothDevice device) {
    super.onDeviceDisconnected(device);
    onDisconnected(requireConnection());
  }

  @Override
  public void onRssiRead(BluetoothDevice device, int rssi) {
    // The raw RSSI is converted to a SignalStrength before being sent as a SignalEvent.
    SignalStrength strength = SignalStrength.fromRssi(rssi);
    send(new SignalEvent(deviceInfo, timestamp(), strength));
  }
}
