/*
 * Runs one BLE session to a battery device. During connection it finds a write characteristic and
 * a notify characteristic. It serves readCellVoltages by writing request payloads and waiting for
 * the matching notification, one request at a time in the BLE queue. Replies are parsed by
 * protocol notifiers and routed through RecordDispatcher to the BatteryEventForwarder installed as
 * callbacks, which passes events to the listener set by setListener. A read pass covers the
 * requested measurement types, then, for type B batteries, four per-cell values, then the RSSI.
 */
package valbevex;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;


import com.gallarex.btbattery.bluetooth.impl.BleSession;
import com.gallarex.btbattery.bluetooth.impl.GattUtils;

import util.Preconditions;
import util.StringUtils;

import device.PhysicalDevice;
import device.PhysicalDeviceType;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

import no.nordicsemi.android.ble.WaitForValueChangedRequest;

import io.reactivex.Completable;
import io.reactivex.SingleSource;
import io.reactivex.Observable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import readings.ByteReading;
import readings.CapacityProductReading;
import readings.CountReading;
import readings.ErrorReading;
import readings.ProductReading;
import readings.ProductValueReading;
import readings.Reading;
import readings.ScaledWordReading;
import readings.TenthsReading;
import readings.WordReading;
import readings.WordValueReading;

import app.bluetooth.ConnectionFailure;
import app.bluetooth.NotConnectedException;
import app.bluetooth.SessionCallbacks;

import app.ble.event.VoltagesEvent;

import battery.protocol.BatteryDevice;

import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;

import logging.Logger;

import app.observers.StateMachine;
import no.nordicsemi.android.ble.BleManager;

/**
 * One BLE session to a ValbeVex device; responses are parsed by BatteryProtocol and sent on as
 * events.
 */
public final class ValbeVexConnection
    extends BleSession implements BleConstants, BatteryReader {
  /**
   * Default time to wait for the notification that answers each request.
   */
  private static final long ONE_SECOND_MS = TimeUnit.SECONDS.toMillis(1L);
  private final BatteryDevice protocol;
  private final RecordDispatcher dispatcher;
  /**
   * Queried on each auto-reconnect request, so a change in authorization takes effect on the next
   * attempt.
   */
  private final Supplier authorizedSupplier;
  /**
   * Computed once from the device name at construction and used only by setAutoReconnect.
   */
  private final boolean validName;
  /**
   * Set during service discovery and cleared when services are invalidated.
   */
  private BluetoothGattCharacteristic notifyCharacteristic;
  private BluetoothGattCharacteristic writeCharacteristic;
  /**
   * Created lazily by getGattCallback and dropped on close, so a reopened session gets a new one.
   */
  private GattConnectionCallback gattCallback;

  public ValbeVexConnection(
      Context context,
      String name,
      PhysicalDevice device,
      StateMachine state,
      Supplier authorized) {
    super(context, name, device.deviceAddress(), state);
    // Only ValbeVex devices are accepted; the protocol and name checks below assume that type.
    Preconditions.check(device.type() == PhysicalDeviceType.ValbeVex);
    this.authorizedSupplier = authorized;
    String deviceName = StringUtils.nullToEmpty(device.getName());
    protocol = new BatteryDevice(device);
    validName = BatteryNameParser.isValidName(deviceName);
    dispatcher = new RecordDispatcher();
    // The forwarder holds this connection only weakly as its session, so its callbacks rely on the
    // connection staying reachable elsewhere.
    callbacks = new BatteryEventForwarder(this, device);
  }

  /**
   * Reads the RSSI as the last stage of a read pass. On success the value is sent as a signal
   * event and the emitter completes. On failure the emitter errors with an IOException that
   * carries the status.
   */
  private void enableNotifications(CompletableEmitter emitter) {
    ValbeVexConnection self = this;
    readRssi()
        .with((device, rssi) -> {
          self.onNotifyFailure(emitter, device, rssi);
        })
        .fail((device, status) -> {
          ValbeVexConnection.failSetup(emitter, device, status);
        })
        .enqueue();
  }

  private void emitCellVoltages(List cells) {
    BatteryEventForwarder forwarder = (BatteryEventForwarder) callbacks;
    forwarder.send(new VoltagesEvent(forwarder.getDeviceInfo(), forwarder.timestamp(), cells));
  }

  private static void logReadError(Throwable error) {
    Logger.tag("ble_battery").error("Failed to read cell voltages");
  }

  /**
   * Writes the request for one cell and waits up to one second for its notification; the two
   * callbacks turn the result into the Single's value or error.
   */
  private void readCellData(Integer cell, final SingleEmitter emitter) {
    byte[] payload = protocol.encodeCellRequest(cell);
    BatteryDevice.ValueNotifier request =
        protocol.newCellRequest(cell);
    readData(
        payload,
        request,
        ValbeVexConnection.createReadCallback(emitter, request),
        ValbeVexConnection.createErrorCallback(emitter));
  }

  private SingleSource createCellRead(Integer cell) {
    ValbeVexConnection self = this;
    return Single.create(emitter -> {
      self.readCellData(cell, emitter);
    });
  }

  private Throwable disconnectedError() {
    return new NotConnectedException(deviceAddress, this);
  }

  /**
   * Runs at subscription, because readCellVoltages defers it.
   */
  private Completable readCellsWhenReady(Collection cells) {
    if (!isConnected() || !isReady()) {
      ValbeVexConnection self = this;
      return Completable.error(() -> self.disconnectedError());
    }
    // An empty collection completes without touching the device, so neither cell voltages nor the
    // RSSI are read.
    if (cells.isEmpty()) {
      return Completable.complete();
    }
    // Each stage starts only when the previous one completes, so measurements, cell voltages and
    // RSSI are read in that order, and an error in one stage skips the rest.
    return readCellsOf(cells)
        .andThen(readCellRange())
        .andThen(enableNotificationsAsync());
  }

  private WaitForValueChangedRequest buildReadRequest(
      byte[] payload,
      BatteryDevice.BaseNotifier request,
      SuccessCallback callback,
      FailCallback errorCallback,
      long timeoutMs) {
    // The write is the trigger of the wait, so the notification that follows the write is taken as
    // its response, and the notifier passed to with parses it.
    WaitForValueChangedRequest builder =
        waitForNotification(notifyCharacteristic)
            .trigger(writeCharacteristic(writeCharacteristic, payload))
            .timeout(timeoutMs)
            .with(request);
    // Either callback may be null, and that outcome is then not reported.
    if (callback != null) {
      builder.done(callback);
    }
    if (errorCallback != null) {
      builder.fail(errorCallback);
    }
    return builder;
  }

  // Status -5 denotes a timeout.
  private static void failRequest(SingleEmitter emitter, BluetoothDevice device, int status) {
    // Any other status, including the -6 from onVoltageResponse, becomes an IOException such as
    // "[address] Failed: -6".
    if (status == -5) {
      emitter.onError(
          new TimeoutException(
              String.format(Locale.ROOT, "[%s] Timed out", device.getAddress())));
    } else {
      emitter.onError(
          new IOException(
              String.format(
                  Locale.ROOT, "[%s] Failed: %d", device.getAddress(), status)));
    }
  }

  private Completable readCellsOf(Collection cells) {
    ValbeVexConnection self = this;
    return Completable.create(emitter -> {
      self.readCellsSequence(cells, emitter);
    });
  }

  private Completable enableNotificationsAsync() {
    ValbeVexConnection self = this;
    return Completable.create(emitter -> {
      self.enableNotifications(emitter);
    });
  }

  /**
   * Only type B batteries are read per cell. Cells 0 to 3 are requested one after another,
   * collected into a list of four and sent as one VoltagesEvent. An error is logged and still
   * fails this stage.
   */
  private Completable readCellRange() {
    if (!protocol.isTypeB()) {
      return Completable.complete();
    }
    return Observable.range(0, 4)
        .concatMapSingle(cell -> createCellRead((Integer) cell))
        .toList()
        .doOnSuccess(cells -> emitCellVoltages((List) cells))
        .doOnError(error -> logReadError((Throwable) error))
        .ignoreElement();
  }

  private void readData(
      byte[] payload,
      BatteryDevice.BaseNotifier request,
      SuccessCallback callback,
      FailCallback errorCallback) {
    readDataWithTimeout(payload, request, callback, errorCallback, ONE_SECOND_MS);
  }

  private void readDataWithTimeout(
      byte[] payload,
      BatteryDevice.BaseNotifier request,
      SuccessCallback callback,
      FailCallback errorCallback,
      long timeoutMs) {
    buildReadRequest(payload, request, callback, errorCallback, timeoutMs).enqueue();
  }

  private static void onVoltageResponse(
      BatteryDevice.ValueNotifier request,
      SingleEmitter emitter,
      BluetoothDevice device) {
    // onSuccess is called only when request.isPending() holds; otherwise the Single fails with
    // status -6.
    if (request.isPending()) {
      emitter.onSuccess(request.getValue());
    } else {
      ValbeVexConnection.failRequest(emitter, device, -6);
    }
  }

  private static void onVoltageFailure(
      SingleEmitter emitter, BluetoothDevice device, int status) {
    ValbeVexConnection.failRequest(emitter, device, status);
  }

  private void onRecordReceived(
      BatteryDevice.ReadingNotifier request,
      BluetoothDevice device) {
    // A record is dispatched only when isPending() holds; otherwise the raw data is logged as
    // invalid and no event is sent.
    if (request.isPending()) {
      dispatcher.dispatchRecord(device, request.getReading());
    } else {
      Logger.tag("ble_battery")
          .warn(
              "Invalid data received (%s): %s",
              device.getAddress(),
              request.getRawData());
    }
  }

  private static void onCellReadDone(
      CompletableEmitter emitter, BluetoothDevice device) {
    emitter.onComplete();
  }

  /**
   * Enqueues one write-and-wait request per measurement type, each without a fail callback, so a
   * timeout or failure of one read does not fail the pass. The queue runs requests in order, so
   * the 1 ms sleep queued after them completes the emitter only once every read has finished.
   */
  private void readCellsSequence(Collection cells, CompletableEmitter emitter) {
    for (MeasurementType type : (Collection<MeasurementType>) cells) {
      // A new parser is created per request, so each response is parsed into its own notifier.
      byte[] payload = protocol.encodeRequest(type);
      BatteryDevice.ReadingNotifier parser =
          protocol.createParser();
      ValbeVexConnection self = this;
      readData(payload, parser, device -> {
        self.onRecordReceived(parser, device);
      }, null);
    }
    sleep(1L).done(device -> ValbeVexConnection.onCellReadDone(emitter, device)).enqueue();
  }

  /**
   * Receives the RSSI read in enableNotifications as its status argument and sends it as a signal
   * event before completing the emitter.
   */
  private void onNotifyFailure(
      CompletableEmitter emitter, BluetoothDevice device, int status) {
    ((BatteryEventForwarder) callbacks).onRssiRead(device, status);
    emitter.onComplete();
  }

  private static void failSetup(
      CompletableEmitter emitter, BluetoothDevice device, int status) {
    emitter.onError(new IOException(
        String.format(Locale.ROOT, "[%s] Failed: %d", device.getAddress(), status)));
  }

  private static SuccessCallback createReadCallback(
      SingleEmitter emitter,
      BatteryDevice.ValueNotifier request) {
    return device -> ValbeVexConnection.onVoltageResponse(request, emitter, device);
  }

  private static FailCallback createErrorCallback(SingleEmitter emitter) {
    return (device, status) -> ValbeVexConnection.onVoltageFailure(emitter, device, status);
  }

  /**
   * Lost connections reach downstream as onFailure with the reason.
   */
  @Override
  protected void notifyDisconnected(ConnectionFailure reason) {
    ((BatteryEventForwarder) callbacks).onFailure(this, reason);
  }

  @Override
  public void setListener(SessionCallbacks downstream) {
    ((BatteryEventForwarder) callbacks).setDownstream(downstream);
  }

  @Override
  public void close() {
    super.close();
    gattCallback = null;
  }

  @Override
  protected BleManager.BleManagerGattCallback getGattCallback() {
    if (gattCallback == null) {
      gattCallback = new GattConnectionCallback();
    }
    return gattCallback;
  }

  @Override
  public Completable readCellVoltages(Collection cells) {
    ValbeVexConnection self = this;
    // Deferred so that the connected and ready checks and the measurement list are evaluated at
    // each subscription, not when this method is called.
    return Completable.defer(() -> self.readCellsWhenReady(cells));
  }

  @Override
  public void stop() {
    // A session that is not connected is left untouched, including its listener.
    if (!isConnected()) {
      return;
    }
    super.stop();
    // The listener is cleared after stopping, so later callbacks from the stopped session are
    // dropped by the forwarder.
    setListener(null);
  }

  @Override
  public void setAutoReconnect(boolean autoReconnect) {
    // A connected session ignores the call.
    if (isConnected()) {
      return;
    }
    // Only devices whose name parses as a known type need authorization. For them, anything other
    // than Boolean.TRUE from the supplier reports Unauthorized instead of enabling reconnection.
    if (validName && authorizedSupplier.get() != Boolean.TRUE) {
      notifyDisconnected(ConnectionFailure.Unauthorized);
      return;
    }
    super.setAutoReconnect(autoReconnect);
  }

  /**
   * Maps each parsed reading to the matching forwarder method; the cast in each case depends on
   * getType() agreeing with the reading's class.
   */
  private final class RecordDispatcher {
    public void dispatchAmperage(BluetoothDevice device, TenthsReading reading) {
      ((BatteryEventForwarder) callbacks).emitAmperage(device, reading);
    }

    public void dispatchCycles(BluetoothDevice device, CountReading reading) {
      ((BatteryEventForwarder) callbacks).emitCycles(device, reading);
    }

    public void dispatchDesignedCapacity(
        BluetoothDevice device, CapacityProductReading reading) {
      ((BatteryEventForwarder) callbacks).emitDesignedCapacity(device, reading);
    }

    public void dispatchError(BluetoothDevice device, ErrorReading reading) {
      ((BatteryEventForwarder) callbacks).onError(device, reading);
    }

    public void dispatchFullChargeCapacity(
        BluetoothDevice device, ProductValueReading reading) {
      ((BatteryEventForwarder) callbacks).emitFullChargeCapacity(device, reading);
    }

    public void dispatchRemainingCapacity(
        BluetoothDevice device, ProductReading reading) {
      ((BatteryEventForwarder) callbacks).emitRemainingCapacity(device, reading);
    }

    public void dispatchRemainingTime(
        BluetoothDevice device, WordValueReading reading) {
      ((BatteryEventForwarder) callbacks).emitRemainingTime(device, reading);
    }

    public void dispatchRecord(BluetoothDevice device, Reading reading) {
      switch (reading.getType()) {
        case Amperage:
          dispatchAmperage(device, (TenthsReading) reading);
          break;
        case Voltage:
          dispatchVoltage(device, (WordReading) reading);
          break;
        case Temperature:
          dispatchTemperature(device, (ScaledWordReading) reading);
          break;
        case RemainingTime:
          dispatchRemainingTime(device, (WordValueReading) reading);
          break;
        case StateOfCharge:
          dispatchStateOfCharge(device, (ByteReading) reading);
          break;
        case Cycles:
          dispatchCycles(device, (CountReading) reading);
          break;
        case RemainingCapacity:
          dispatchRemainingCapacity(device, (ProductReading) reading);
          break;
        case DesignedCapacity:
          dispatchDesignedCapacity(device, (CapacityProductReading) reading);
          break;
        case FullChargeCapacity:
          dispatchFullChargeCapacity(device, (ProductValueReading) reading);
          break;
        case Error:
          ErrorReading errorReading = (ErrorReading) reading;
          dispatchError(device, errorReading);
          break;
        // Reading types without a case produce no event.
        default:
          break;
      }
    }

    public void dispatchStateOfCharge(BluetoothDevice device, ByteReading reading) {
      ((BatteryEventForwarder) callbacks).emitStateOfCharge(device, reading);
    }

    public void dispatchTemperature(BluetoothDevice device, ScaledWordReading reading) {
      ((BatteryEventForwarder) callbacks).emitTemperature(device, reading);
    }

    public void dispatchVoltage(BluetoothDevice device, WordReading reading) {
      ((BatteryEventForwarder) callbacks).emitVoltage(device, reading);
    }
  }

  /**
   * Handles the connection-time GATT steps: it checks that the required service and
   * characteristics exist and turns on notifications once connected.
   */
  private final class GattConnectionCallback extends BleManager.BleManagerGattCallback {
    private GattConnectionCallback() {
      super();
    }

    /**
     * Fails unless the protocol reports connected, the service is present, the write
     * characteristic is writable, and the notify characteristic is readable and supports notify or
     * indicate. writeCharacteristic is stored before the notify checks, so it can stay set when
     * discovery fails.
     */
    private boolean discoverCharacteristics(BluetoothGatt gatt) {
      if (!protocol.isConnected()) {
        return false;
      }
      BluetoothGattService service = gatt.getService(serviceUuid);
      if (service == null) {
        return false;
      }
      BluetoothGattCharacteristic write =
          service.getCharacteristic(writeCharacteristicUuid);
      if (!GattUtils.isWritable(write)) {
        return false;
      }
      writeCharacteristic = write;
      BluetoothGattCharacteristic notify =
          service.getCharacteristic(notifyCharacteristicUuid);
      if (!GattUtils.isReadable(notify)
          || !GattUtils.hasNotifyOrIndicate(notify)) {
        return false;
      }
      notifyCharacteristic = notify;
      return true;
    }

    @Override
    protected void initialize() {
      super.initialize();
      // The 100 ms pause is queued ahead of enabling notifications, so notifications are turned on
      // only after it.
      ValbeVexConnection.this.sleep(100L).enqueue();
      ValbeVexConnection.this.enableNotifications(notifyCharacteristic).enqueue();
    }

    @Override
    protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
      boolean found = discoverCharacteristics(gatt);
      if (!found) {
        // Logs every discovered service to help diagnose a device that lacks the expected layout.
        GattUtils.dumpGattServices("ble_battery", gatt);
      }
      return found;
    }

    @Override
    protected void onServicesInvalidated() {
      // Both are cleared so characteristics from the invalidated services are not used by later
      // requests.
      writeCharacteristic = null;
      notifyCharacteristic = null;
    }
  }
}
