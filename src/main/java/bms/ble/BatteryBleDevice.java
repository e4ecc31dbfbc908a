/*
 * Drives a battery management system over BLE. Once the GATT callback has found the service and
 * its two characteristics, each exchange writes a command frame to one characteristic and waits
 * for the reply notification on the other, merging packets into a parser object. The public entry
 * points are deferred Rx Completables or Singles. Each either sends one request or enqueues an
 * atomic RequestQueue whose steps cancel the rest of the queue on a bad reply. Results go out as
 * session events through the BleSessionCallbacks held in callbacks. On initialization the session
 * reads bank voltages and a hardware string and may restore an under-voltage limit, while
 * onDeviceReady re-reads under-temperature parameters at most once per 15 s until one read fully
 * succeeds.
 */
package bms.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.SystemClock;

import com.google.common.base.Preconditions;

import com.gallarex.btbattery.bluetooth.impl.BleSession;
import com.gallarex.btbattery.bluetooth.impl.GattUtils;

import util.ListUtils;

import app.bluetooth.ConnectionFailure;
import app.bluetooth.NotConnectedException;
import app.bluetooth.SessionCallbacks;

import device.PhysicalDevice;
import device.PhysicalDeviceType;

import app.ble.event.CapacityEvent;
import app.ble.event.VoltagesEvent;
import app.ble.event.ConfigInProgressEvent;
import app.ble.event.CurrentEvent;
import app.ble.event.CycleCountEvent;
import app.ble.event.StateOfChargeEvent;
import app.ble.event.VoltageEvent;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import app.protocol2.DataEntry;

import no.nordicsemi.android.ble.RequestQueue;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;

import app.reflect.SignalStrength;
import app.reflect.Temperature;

import app.thermal.DeviceCallback;

import app.observers.StateMachine;

import app.event.visit.TemperatureArrayEvent;
import app.event.visit.TemperatureQuadEvent;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableSource;
import io.reactivex.disposables.Disposable;
import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.WaitForValueChangedRequest;
import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.ble.data.Data;
import timber.log.Timber;

/**
 * Session for one SmartLiBms device. The characteristic, builder and parser fields are filled in
 * during GATT initialization. The request entry points other than readStatusData check isConnected
 * and isReady before building any frame. An exclusiveAccess flag, set and cleared through
 * readStatusData, suppresses the automatic under-voltage restore and is announced with
 * ConfigInProgressEvent.
 */
public final class BatteryBleDevice extends BleSession implements BatteryDevice, SmartLiConstants {

    /**
     * How long each request waits for the notification reply after its write: 2000 ms. Every
     * write-and-wait request built here uses this value.
     */
    private static final long REQUEST_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(2);
    /**
     * Sleep added to the end of the under-voltage restore queue, so that queue's done callback
     * fires 4000 ms after the last reply.
     */
    private static final long RESTORE_DELAY_MS = TimeUnit.SECONDS.toMillis(4);
    /**
     * Minimum gap, 15000 ms, between under-temperature reads started from onDeviceReady. It is
     * measured from the last queue that reached its done callback.
     */
    private static final long RETRY_INTERVAL_MS = TimeUnit.SECONDS.toMillis(15);

    /**
     * Device record served by this session. Its address tags every log line, and it is the key
     * passed to findPosition and removeDevice.
     */
    private final PhysicalDevice batteryInfo;
    /**
     * Holds a pending under-voltage value for this device. restoreUnderVoltage looks it up with
     * findPosition, writes it, and on full success removes the entry with removeDevice.
     */
    private final DeviceCallback batteryListener;
    /**
     * Created lazily by getGattCallback and set to null in close, so a reopened session gets a
     * fresh callback instance.
     */
    private GattCallback gattCallback;
    /**
     * Assigned by discoverCharacteristics and set to null in onServicesInvalidated.
     * buildWriteRequest writes every command frame to this characteristic.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Characteristic that every request waits on for its reply. Its lifecycle is the same as
     * writeCharacteristic.
     */
    private BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * The frame builder and reply parser are created anew in initialize on each connection, before
     * the first request is queued there.
     */
    private CommandFrameBuilder requestBuilder;
    private ResponseParser responseFactory;
    /**
     * Becomes true only after an under-temperature read in which all six replies passed. It is
     * reset when services are invalidated. While it is true, onDeviceReady starts no further
     * reads.
     */
    private boolean underTemperatureRequested = false;
    /**
     * elapsedRealtime of the last under-temperature queue that reached its done callback. It is
     * zero after invalidation. onDeviceReady adds RETRY_INTERVAL_MS to it to find the next allowed
     * read.
     */
    private long lastUnderTemperatureReadMs;
    /**
     * Set by takeExclusiveAccess and cleared by clearExclusiveAccess. While set,
     * restoreUnderVoltage is skipped and the GATT lifecycle hooks re-send the config-in-progress
     * state.
     */
    private boolean exclusiveAccess = false;

    /**
     * A device of any type other than SmartLiBms makes Preconditions throw
     * IllegalArgumentException. callbacks is replaced with a BleSessionCallbacks, and the many
     * casts in this class depend on that.
     */
    public BatteryBleDevice(Context context, String endpointAddress, PhysicalDevice device, StateMachine machine, DeviceCallback listener) {
        super(context, endpointAddress, device.deviceAddress(), machine);
        Preconditions.checkArgument(device.type() == PhysicalDeviceType.SmartLiBms);
        batteryInfo = device;
        batteryListener = listener;
        callbacks = new BleSessionCallbacks(this, batteryInfo);
    }

    /**
     * Sends one frame with the default timeout, then settles the emitter. It completes only if the
     * reply was handled with status zero. A bad reply gives an IOException, and a transport
     * failure gives a TimeoutException or an IOException.
     */
    private void requestBytes(byte[] command, ResponseParser.AckResponse responseObj, CompletableEmitter emitter) {
        SuccessCallback onSuccess = makeResultCallback(emitter, responseObj);
        FailCallback onError = makeErrorCallback(emitter);
        sendRequestWithDefaultTimeout(command, responseObj, onSuccess, onError);
    }

    /**
     * Settles the emitter the same way as requestBytes, but with a timeout chosen by the caller.
     * sendRequest uses it for the retried exchanges.
     */
    private void sendRequestSettled(byte[] command, ResponseParser.BaseResponse responseObj, long timeoutMs, CompletableEmitter emitter) {
        SuccessCallback onSuccess = makeResultCallback(emitter, responseObj);
        FailCallback onError = makeErrorCallback(emitter);
        sendRequestWithTimeout(command, responseObj, onSuccess, onError, timeoutMs);
    }

    /**
     * Runs when the request itself finished. The parsed reply still decides between onComplete and
     * an IOException carrying the raw bytes.
     */
    private static SuccessCallback makeResultCallback(CompletableEmitter emitter, ResponseParser.BaseResponse responseObj) {
        return device -> checkInvalidResponse(emitter, device, responseObj);
    }

    /**
     * Runs on a transport failure. Code -5 becomes TimeoutException, which the retry predicates
     * accept. Any other code becomes IOException, which ends the stream without a retry.
     */
    private static FailCallback makeErrorCallback(CompletableEmitter emitter) {
        return (device, gattError) -> reportTimeoutOrError(emitter, device, gattError);
    }

    /**
     * Lazy: Completable.create runs its lambda once per subscription. Each subscribe, including
     * each retry, therefore enqueues a new write-and-wait request.
     */
    private Completable sendRequest(byte[] command, ResponseParser.BaseResponse responseObj, long timeoutMs) {
        return Completable.create(emitter -> sendRequestSettled(command, responseObj, timeoutMs, emitter));
    }

    /**
     * With 3 retries a frame is tried up to four times. For example, three timeouts and then a
     * good reply complete normally, while four timeouts in a row deliver the fourth
     * TimeoutException.
     */
    private Completable sendWithDefaultRetry(byte[] command, ResponseParser.BaseResponse responseObj, long timeoutMs) {
        return sendWithRetry(command, responseObj, timeoutMs, 3);
    }

    // Retries only when the request timed out
    private Completable sendWithRetry(byte[] command, ResponseParser.BaseResponse responseObj, long timeoutMs, int retries) {
        // An IOException from a bad reply or from a non-timeout failure passes straight to the
        // subscriber with no further attempt.
        return sendRequest(command, responseObj, timeoutMs).retry(retries, error -> error instanceof TimeoutException);
    }

    @Override
    public Completable writeDeviceLimits(Temperature lowTemp, Temperature mediumTemp, Temperature highTemp, Temperature criticalTemp) {
        // Deferred, so the readiness check and the frame building happen at subscribe time. The
        // four temperatures pass to readUnderTemperatureFlow in this order.
        return Completable.defer(() -> readUnderTemperatureFlow(lowTemp, mediumTemp, highTemp, criticalTemp));
    }

    @Override
    public Completable readStatusData() {
        // Takes exclusive access at subscribe time and returns a Completable that never terminates
        // by itself. The flag and the config-in-progress state stay set until the subscriber
        // disposes. Disposal runs both doFinally actions, which send the false event and clear the
        // flag. A second subscription before disposal fails with IllegalStateException, because
        // the exception from takeExclusiveAccess is raised inside defer.
        return Completable.defer(() -> {
            takeExclusiveAccess(null);
            return Completable.never()
                    .doFinally(() -> releaseExclusiveAccess())
                    .doFinally(() -> clearExclusiveAccess());
        });
    }

    /**
     * Builds, without enqueueing, one step of the readBatchParams queue. Its success callback only
     * inspects the reply and leaves the verdict to finishBatch. onError cancels the rest of the
     * batch.
     */
    WaitForValueChangedRequest buildSendRequest(FailCallback onError, byte[] command, ResponseParser.BaseResponse responseObj) {
        SuccessCallback onSuccess = device -> {
            readResponseStatus(responseObj, device);
        };
        return buildWriteRequest(command, responseObj, onSuccess, onError, REQUEST_TIMEOUT_MS);
    }

    @Override
    public Completable readDeviceInfo() {
        // Runs the configuration read, the bank voltage read and the RSSI read in sequence; see
        // readStatusBundle.
        return Completable.defer(() -> readStatusBundle());
    }

    @Override
    public Single readHistoryData() {
        // Emits the stored under-voltage limit as an Integer, read through a three-step calibrate,
        // query and status queue.
        return Single.defer(() -> readUnderVoltage());
    }

    @Override
    public Completable readCellData(int underVoltageMv) {
        // Writes underVoltageMv as the under-voltage limit. Timeouts are retried up to three
        // times.
        return Completable.defer(() -> readWithRetry(underVoltageMv));
    }

    @Override
    public Single readProtocolStatus() {
        // Emits the bank voltage list after the readiness check. The list is also published as a
        // VoltagesEvent.
        return Single.defer(() -> getBankVoltages());
    }

    @Override
    public Completable readCellSettings() {
        // Runs the command batch taken from ProtocolConstants.COMMANDS as one atomic queue.
        return Completable.defer(() -> readAllOnDemand());
    }

    // Cancels the rest of the queue when the response is missing or reports an error
    private static void disconnectOnGattFailure(ResponseParser.BaseResponse transportResult, RequestQueue cmdRequest, BluetoothDevice device) {
        if (!transportResult.isHandled() || transportResult.getStatus() != BluetoothGatt.GATT_SUCCESS) {
            cmdRequest.cancel();
        }
    }

    /**
     * Query issued once from initialize with no result for the caller. The frame from
     * buildBalanceOff is answered by a string reply that is only logged; nothing is emitted or
     * retried.
     */
    private void requestHardwareVersion() {
        byte[] command = requestBuilder.buildBalanceOff();
        ResponseParser.StringResponse responseObj = responseFactory.createStringResponse();
        SuccessCallback onSuccess = device -> onHardwareVersion(responseObj, device);
        FailCallback onError = (device, gattError) -> onHardwareFailure(device, gattError);
        sendRequestWithDefaultTimeout(command, responseObj, onSuccess, onError);
    }

    private void sendRequestWithDefaultTimeout(byte[] command, ResponseParser.BaseResponse responseObj, SuccessCallback onSuccess, FailCallback onError) {
        sendRequestWithTimeout(command, responseObj, onSuccess, onError, REQUEST_TIMEOUT_MS);
    }

    /**
     * An unhandled reply is dropped without a log. A handled reply logs the name on status zero,
     * or the status code otherwise.
     */
    private void onHardwareVersion(ResponseParser.StringResponse responseObj, BluetoothDevice device) {
        if (responseObj.isHandled()) {
            if (responseObj.getStatus() == BluetoothGatt.GATT_SUCCESS) {
                Timber.tag("ble_bms").d("[%s] Hardware: %s", batteryInfo.deviceAddress(), responseObj.getName());
            } else {
                Timber.tag("ble_bms").e("[%s] Failed hardware request: %d", batteryInfo.deviceAddress(), responseObj.getStatus());
            }
        }
    }

    /**
     * Every exchange goes through here. The request waits for a notification on
     * notifyCharacteristic and is triggered by writing the command to writeCharacteristic, so the
     * wait is armed before the write can provoke the reply. The parser's frame detector merges
     * packets until a whole frame is present, and that frame is handed to responseObj. The request
     * is returned unqueued, and callers either enqueue it or add it to a RequestQueue.
     */
    private WaitForValueChangedRequest buildWriteRequest(byte[] command, ResponseParser.BaseResponse responseObj, SuccessCallback onSuccess, FailCallback onError, long timeoutMs) {
        WaitForValueChangedRequest request = waitForNotification(notifyCharacteristic)
                .trigger(writeCharacteristic(writeCharacteristic, command))
                .timeout(timeoutMs)
                .merge(responseFactory.createFrameDetector())
                .with(responseObj);
        // Null callbacks are left unattached. restoreUnderVoltage relies on this and passes null
        // for onError so that failures reach only the queue-level fail.
        if (onSuccess != null) {
            request.done(onSuccess);
        }
        if (onError != null) {
            request.fail(onError);
        }
        return request;
    }

    /**
     * Passing null detaches the current listener, as stop does.
     */
    @Override
    public void attachListener(SessionCallbacks listener) {
        ((BleSessionCallbacks) callbacks).setListener(listener);
    }

    /**
     * Forwards the disconnect reason, together with this session, to the session callbacks.
     */
    @Override
    protected void notifyDisconnected(ConnectionFailure reason) {
        ((BleSessionCallbacks) callbacks).onFailure(this, reason);
    }

    /**
     * Sequential: the bank read starts only after the configuration read completes, and the RSSI
     * read only after the bank read. The first error ends the chain. The bank voltage list is
     * published as a side effect and then dropped by ignoreElement.
     */
    private CompletableSource readStatusBundle() {
        if (!(isConnected() && isReady())) {
            return failNotReady();
        }
        return readConfiguration()
                .andThen(readBankVoltages().ignoreElement())
                .andThen(requestState());
    }

    private void onHardwareFailure(BluetoothDevice device, int gattError) {
        Timber.tag("ble_bms").e("[%s] Failed hardware request: %d", batteryInfo.deviceAddress(), gattError);
    }

    /**
     * Failure handler for the bank request queued from initialize; it only logs.
     */
    private void onBankFailure(BluetoothDevice device, int gattError) {
        Timber.tag("ble_bms").e("[%s] Failed bank request: %d", batteryInfo.deviceAddress(), gattError);
    }

    /**
     * Reads the link RSSI through the inherited readRssi request; no command frame is written. It
     * settles the Single with a SignalStrength or with the mapped error.
     */
    private void scheduleBankRead(SingleEmitter<SignalStrength> emitter) {
        readRssi()
                .with((device, rssi) -> {
                    emitBankResult(emitter, device, rssi);
                })
                .fail((device, error) -> {
                    emitBankError(emitter, device, error);
                })
                .enqueue();
    }

    /**
     * Converts the raw RSSI reading with SignalStrength.fromRssi.
     */
    private static void emitBankResult(SingleEmitter<SignalStrength> emitter, BluetoothDevice device, int rssi) {
        emitter.onSuccess(SignalStrength.fromRssi(rssi));
    }

    /**
     * Applies to Single emitters the same mapping as reportTimeoutOrError: -5 gives
     * TimeoutException, any other code gives IOException.
     */
    private static void emitBankError(SingleEmitter<SignalStrength> emitter, BluetoothDevice device, int error) {
        if (error == -5) {
            emitter.onError(new TimeoutException(String.format(Locale.ROOT, "[%s] Timed out", device.getAddress())));
        } else {
            emitter.onError(new IOException(String.format(Locale.ROOT, "[%s] Failed: %d", device.getAddress(), error)));
        }
    }

    /**
     * Sends the buildSleep frame and parses a basic-info reply, retrying on timeouts.
     * applyConfiguration runs only after checkInvalidResponse has accepted the reply.
     */
    private Completable readConfiguration() {
        final byte[] command = requestBuilder.buildSleep();
        final ResponseParser.BasicInfoResponse basicInfo = responseFactory.createBasicInfoResponse();
        return sendWithDefaultRetry(command, basicInfo, REQUEST_TIMEOUT_MS)
                .doOnComplete(() -> applyConfiguration(basicInfo));
    }

    /**
     * Fans the parsed fields out as one batch of events that share a single session entry and
     * timestamp. It then sends the array event and finally the discharge and charge switch states.
     * A non-zero status is only logged, and the Completable is not affected.
     */
    private void applyConfiguration(ResponseParser.BasicInfoResponse basicInfo) {
        if (basicInfo.isHandled()) {
            if (basicInfo.getStatus() == 0) {
                DataEntry entry = ((BleSessionCallbacks) callbacks).getSession();
                long now = ((BleSessionCallbacks) callbacks).now();
                ((BleSessionCallbacks) callbacks).sendAll(
                        new CurrentEvent(entry, now, basicInfo.getCellVoltageMin()),
                        new VoltageEvent(entry, now, basicInfo.getCellVoltageMax()),
                        new StateOfChargeEvent(entry, now, basicInfo.getSoc()),
                        new CapacityEvent(entry, now, basicInfo.getTotalVoltage(), 1),
                        new CapacityEvent(entry, now, basicInfo.getCurrent(), 0),
                        new CycleCountEvent(entry, now, basicInfo.getCycleCount())
                );
                // Raw List. Its elements are copied into a Temperature array for
                // TemperatureArrayEvent. An empty list sends no array event at all.
                List cellVoltages = basicInfo.getCellVoltages();
                if (!cellVoltages.isEmpty()) {
                    ((BleSessionCallbacks) callbacks).send(
                            new TemperatureArrayEvent(entry, now, (Temperature[]) cellVoltages.toArray(new Temperature[0]))
                    );
                }
                ((BleSessionCallbacks) callbacks).sendDischargeSwitch(basicInfo.isDischarging());
                ((BleSessionCallbacks) callbacks).sendChargeSwitch(basicInfo.isCharging());
            } else {
                Timber.tag("ble_bms").e("[%s] Failed status request: %d", batteryInfo.deviceAddress(), basicInfo.getStatus());
            }
        }
    }

    /**
     * Hands the strength derived from RSSI to the session callbacks as a payload command.
     */
    private void setStateOnManager(SignalStrength signal) {
        ((BleSessionCallbacks) callbacks).sendPayloadCommand(signal);
    }

    /**
     * Sends the buildResetCommand frame and retries it on timeouts. It then turns the reply into
     * the value list via parseBankVoltages; an exception thrown there becomes the Single's error.
     * Successful lists are published as a VoltagesEvent.
     */
    private Single readBankVoltages() {
        byte[] command = requestBuilder.buildResetCommand();
        ResponseParser.CellVoltagesResponse responseObj = responseFactory.createCellVoltagesResponse();
        return sendWithDefaultRetry(command, responseObj, REQUEST_TIMEOUT_MS)
                .toSingle(() -> parseBankVoltages(responseObj))
                .doOnSuccess(voltages -> {
                    writeBankVoltages(voltages);
                });
    }

    /**
     * Publishes the list with the current session entry and timestamp.
     */
    private void writeBankVoltages(List<Integer> voltages) {
        DataEntry entry = ((BleSessionCallbacks) callbacks).getSession();
        long now = ((BleSessionCallbacks) callbacks).now();
        ((BleSessionCallbacks) callbacks).send(new VoltagesEvent(entry, now, voltages));
    }

    /**
     * Called only when all six under-temperature replies passed. Setting underTemperatureRequested
     * stops onDeviceReady from reading again until services are invalidated. The four values are
     * read with getVoltage and sent as one TemperatureQuadEvent in argument order.
     */
    private void beginUnderTemperatureRead(ResponseParser.ValueResponse cellHigh, ResponseParser.ValueResponse cellLow, ResponseParser.ValueResponse currentLimit, ResponseParser.ValueResponse recoveryTemp) {
        Temperature tempHigh = cellHigh.getVoltage();
        Temperature tempLow = cellLow.getVoltage();
        Temperature tempCurrent = currentLimit.getVoltage();
        Temperature tempRecovery = recoveryTemp.getVoltage();
        underTemperatureRequested = true;
        ((BleSessionCallbacks) callbacks).send(
                new TemperatureQuadEvent(((BleSessionCallbacks) callbacks).getSession(), ((BleSessionCallbacks) callbacks).now(),
                        tempHigh, tempLow, tempCurrent, tempRecovery)
        );
    }

    /**
     * Logs the request and reply stored at index in the two parallel lists. Both lists must be at
     * least index + 1 long, which readBatchParams ensures by building them from the same command
     * array.
     */
    void logRequestResponse(List<byte[]> list, List<ResponseParser.BaseResponse> list2, int index) {
        byte[] byteArray = list.get(index);
        ResponseParser.BaseResponse baseResponse = list2.get(index);
        Data requestVal = new Data(byteArray);
        Data responseVal = baseResponse.getRawData();
        Timber.tag("ble_bms").d("[%s] REQ: %s", batteryInfo.deviceAddress(), requestVal);
        Timber.tag("ble_bms").d("[%s] RES: %s", batteryInfo.deviceAddress(), responseVal);
    }

    /**
     * Completable.error with a supplier builds a new NotConnectedException for each subscriber
     * rather than sharing one instance.
     */
    private Completable failNotReady() {
        return Completable.error(this::isNotReadyException);
    }

    /**
     * Does the same for Single-returning entry points.
     */
    private Single failNotConnected() {
        return Single.error(this::createNotConnectedException);
    }

    private Throwable isNotReadyException() {
        return new NotConnectedException(deviceAddress, this);
    }

    /**
     * Dropping gattCallback makes getGattCallback build a new one the next time the manager asks
     * for it.
     */
    @Override
    public void close() {
        super.close();
        gattCallback = null;
    }

    private Throwable createNotConnectedException() {
        return new NotConnectedException(deviceAddress, this);
    }

    @Override
    protected BleManager.BleManagerGattCallback getGattCallback() {
        if (gattCallback == null) {
            gattCallback = new GattCallback();
        }
        return gattCallback;
    }

    /**
     * Runs inside toSingle, so each exception it throws becomes the Single's error. An unhandled
     * reply gives "Malformed response". A non-zero status is logged and gives "Failed request: "
     * followed by the code.
     */
    private List<Integer> parseBankVoltages(ResponseParser.CellVoltagesResponse responseObj) {
        if (!responseObj.isHandled()) {
            throw new RuntimeException("Malformed response");
        }
        if (responseObj.getStatus() != 0) {
            Timber.tag("ble_bms")
                    .e("[%s] Failed request: %d", batteryInfo.deviceAddress(), responseObj.getStatus());
            throw new RuntimeException("Failed request: " + responseObj.getStatus());
        } else {
            return responseObj.getValues();
        }
    }

    @Override
    public void stop() {
        // Does nothing when the session is not started. Otherwise it stops the session and
        // detaches the listener.
        if (!isStarted()) {
            return;
        }
        super.stop();
        // The listener is cleared only after super.stop() returns.
        attachListener(null);
    }

    /**
     * Publishes the four limits just written, in argument order, as one TemperatureQuadEvent.
     * readUnderTemperatureFlow calls it only after every step of readAllSettings has completed.
     */
    private void sendUnderTemperatureRead(Temperature temperature, Temperature temperature2, Temperature temperature3, Temperature temperature4) {
        ((BleSessionCallbacks) callbacks).send(
                new TemperatureQuadEvent(((BleSessionCallbacks) callbacks).getSession(), ((BleSessionCallbacks) callbacks).now(),
                        temperature, temperature2, temperature3, temperature4)
        );
    }

    /**
     * Logging handler for the bank request queued from initialize. On success the values are
     * joined with a prefix and suffix; for example 3301 and 3298 log as "[3301, 3298]". The else
     * branch logs the status even when no reply was parsed.
     */
    private void onBankVoltages(ResponseParser.CellVoltagesResponse responseObj, BluetoothDevice device) {
        if (responseObj.isHandled() && responseObj.getStatus() == BluetoothGatt.GATT_SUCCESS) {
            String voltagesStr = responseObj.getValues().stream()
                    .mapToInt(BatteryBleDevice::unboxInt)
                    .mapToObj(Integer::toString)
                    .collect(Collectors.joining(", ", "[", "]"));
            Timber.tag("ble_bms").d("[%s] Bank voltage: %s", batteryInfo.deviceAddress(), voltagesStr);
        } else {
            Timber.tag("ble_bms").e("[%s] Failed bank request: %d", batteryInfo.deviceAddress(), responseObj.getStatus());
        }
    }

    /**
     * Sends the calibrate frame and expects its ack. readAllSettings runs this first, before the
     * four limit writes.
     */
    private CompletableSource readCellVoltages() {
        byte[] calibrateCommand = requestBuilder.buildCalibrate();
        ResponseParser.AckResponse responseObj = responseFactory.createCalibrateAck();
        return Completable.create(emitter -> requestBytes(calibrateCommand, responseObj, emitter));
    }

    /**
     * Logging-only variant of readBankVoltages used by initialize. It sends the same frame, but
     * with no retry and no published event.
     */
    private void requestBankVoltages() {
        byte[] command = requestBuilder.buildResetCommand();
        ResponseParser.CellVoltagesResponse responseObj = responseFactory.createCellVoltagesResponse();
        sendRequestWithDefaultTimeout(command, responseObj,
                device -> onBankVoltages(responseObj, device),
                (device, gattError) -> onBankFailure(device, gattError));
    }

    /**
     * Builds and enqueues in one step. The request therefore runs in the manager's queue after
     * anything already enqueued.
     */
    private void sendRequestWithTimeout(byte[] command, ResponseParser.BaseResponse responseObj, SuccessCallback onSuccess, FailCallback onError, long timeoutMs) {
        buildWriteRequest(command, responseObj, onSuccess, onError, timeoutMs).enqueue();
    }

    /**
     * Writes the frame from buildChargeLimit for the given temperature and expects a settings ack.
     * The next three methods follow the same pattern with their own builders and ack types.
     */
    private CompletableSource writeSettingAt(Temperature temp) {
        byte[] setChargeHigh = requestBuilder.buildChargeLimit(temp);
        ResponseParser.AckResponse responseObj = responseFactory.createSettingsAck();
        return Completable.create(emitter -> requestWithCallbacks(setChargeHigh, responseObj, emitter));
    }

    private CompletableSource writeSettingBy(Temperature temp) {
        byte[] setChargeLow = requestBuilder.buildDischargeLimit(temp);
        ResponseParser.AckResponse responseObj = responseFactory.createStatusAck();
        return Completable.create(emitter -> readValue(setChargeLow, responseObj, emitter));
    }

    /**
     * Queue-level failure of restoreUnderVoltage. It is only logged, so the listener's entry for
     * this device is not removed.
     */
    private void onUnderVoltageRestoreFailed(BluetoothDevice device, int gattError) {
        Timber.tag("ble_bms")
                .e("[%s] Failed restoring 'under voltage': %d", batteryInfo.deviceAddress(), gattError);
    }

    private CompletableSource writeSettingOf(Temperature temp) {
        byte[] setDischargeHigh = requestBuilder.buildBalanceLimit(temp);
        ResponseParser.AckResponse responseObj = responseFactory.createConfigAck();
        return Completable.create(emitter -> readSettingValue(setDischargeHigh, responseObj, emitter));
    }

    /**
     * Settles the emitter in the same way as requestBytes, with the default timeout.
     */
    private void requestWithCallbacks(byte[] setChargeLow, ResponseParser.AckResponse responseAck, CompletableEmitter emitter) {
        SuccessCallback onSuccess = makeResultCallback(emitter, responseAck);
        FailCallback onError = makeErrorCallback(emitter);
        sendRequestWithDefaultTimeout(setChargeLow, responseAck, onSuccess, onError);
    }

    private CompletableSource readSettingFor(Temperature temp) {
        byte[] statusCommand = requestBuilder.buildCapacityLimit(temp);
        ResponseParser.AckResponse statusAck = responseFactory.createResetAck();
        return Completable.create(emitter -> readSettingRaw(statusCommand, statusAck, emitter));
    }

    /**
     * Six steps concatenated in order: calibrate, then four limit writes, then the info query. The
     * writes use writeSettingAt for cellVoltageHigh, writeSettingBy for cellVoltageLow,
     * writeSettingOf for chargeHighTarget and readSettingFor for chargeLowTarget. concat
     * subscribes to each step only after the previous one completes and stops at the first error.
     * defer keeps each frame from being built until its turn. None of these steps retries.
     */
    private Completable readAllSettings(Temperature cellVoltageHigh, Temperature cellVoltageLow, Temperature chargeHighTarget, Temperature chargeLowTarget) {
        Collection<Completable> requests = ListUtils.newList();
        requests.add(Completable.defer(() -> readCellVoltages()));
        requests.add(Completable.defer(() -> writeSettingAt(cellVoltageHigh)));
        requests.add(Completable.defer(() -> writeSettingBy(cellVoltageLow)));
        requests.add(Completable.defer(() -> writeSettingOf(chargeHighTarget)));
        requests.add(Completable.defer(() -> readSettingFor(chargeLowTarget)));
        requests.add(Completable.defer(() -> readDeviceInfo2()));
        return Completable.concat(requests);
    }

    /**
     * Final info query with a ping reply. The under-voltage write queues end with the same frame
     * and reply pair.
     */
    private CompletableSource readDeviceInfo2() {
        byte[] infoCommand = requestBuilder.buildInfoQuery();
        ResponseParser.AckResponse infoResponse = responseFactory.createPingResponse();
        return Completable.create(emitter -> readSettingNamed(infoCommand, infoResponse, emitter));
    }

    /**
     * Settles the emitter through makeResultCallback and makeErrorCallback with the default
     * timeout, like requestBytes.
     */
    private void readSettingNamed(byte[] infoCommand, ResponseParser.AckResponse infoResponse, CompletableEmitter emitter) {
        SuccessCallback onSuccess = makeResultCallback(emitter, infoResponse);
        FailCallback onError = makeErrorCallback(emitter);
        sendRequestWithDefaultTimeout(infoCommand, infoResponse, onSuccess, onError);
    }

    private void readSettingRaw(byte[] statusCommand, ResponseParser.AckResponse statusAck, CompletableEmitter emitter) {
        SuccessCallback onSuccess = makeResultCallback(emitter, statusAck);
        FailCallback onError = makeErrorCallback(emitter);
        sendRequestWithDefaultTimeout(statusCommand, statusAck, onSuccess, onError);
    }

    private void readSettingValue(byte[] command, ResponseParser.AckResponse responseObj, CompletableEmitter emitter) {
        SuccessCallback onSuccess = makeResultCallback(emitter, responseObj);
        FailCallback onError = makeErrorCallback(emitter);
        sendRequestWithDefaultTimeout(command, responseObj, onSuccess, onError);
    }

    /**
     * Picks the command and the response at the same index and lets reqBuilder turn them into one
     * queue step.
     */
    private static WaitForValueChangedRequest applyRequest(final BiFunction<byte[], ResponseParser.BaseResponse, WaitForValueChangedRequest> reqBuilder, final List<byte[]> commands, List<ResponseParser.BaseResponse> list2, int index) {
        byte[] cmd = commands.get(index);
        ResponseParser.BaseResponse resp = list2.get(index);
        return reqBuilder.apply(cmd, resp);
    }

    private static void readResponseStatus(ResponseParser.BaseResponse baseResponse, BluetoothDevice device) {
        if (!baseResponse.isHandled()) {
            return;
        }
        baseResponse.getStatus();
    }

    /**
     * Builds one atomic queue with a write-and-wait step for each entry of
     * ProtocolConstants.COMMANDS. Each entry is encoded with encodeHexString and paired with its
     * own raw response. A failing step cancels the rest of the queue and reports through the
     * emitter. When the queue finishes, finishBatch decides the result.
     */
    private void readBatchParams(CompletableEmitter emitter) {
        RequestQueue request = beginAtomicRequestQueue();
        final FailCallback callbacksObject = makeErrorCallback(emitter);
        FailCallback onError = (device, error) -> {
            failAndDisconnect(request, callbacksObject, device, error);
        };
        final BiFunction<byte[], ResponseParser.BaseResponse, WaitForValueChangedRequest> reqBuilder =
                (command, response) -> buildSendRequest(onError, command, response);
        // The order of the command array fixes the queue order. Index i of commands and of
        // responses always refers to the same entry.
        final String[] commandNames = ProtocolConstants.COMMANDS;
        final List<byte[]> commands = Stream.of(commandNames)
                .map(requestBuilder::encodeHexString)
                .collect(Collectors.toList());
        final List<ResponseParser.BaseResponse> responses = Stream.of(commandNames)
                .map(this::getDeviceSettings)
                .collect(Collectors.toList());
        // forEachOrdered adds the steps in index order, which keeps the logging and checks in
        // finishBatch aligned with what was sent.
        IntStream.range(0, commands.size())
                .mapToObj(i -> applyRequest(reqBuilder, commands, responses, i))
                .forEachOrdered(request::add);
        request.done(device -> finishBatch(commands, responses, emitter, callbacksObject, device))
                .fail(makeErrorCallback(emitter))
                .enqueue();
    }

    /**
     * The command string is ignored. Each command gets a fresh raw response from the parser.
     */
    ResponseParser.RawResponse getDeviceSettings(String command) {
        return responseFactory.createRawResponse();
    }

    /**
     * Logs every request and reply pair first, so bad exchanges stay visible in the log. It then
     * requires each response to be handled with status zero. One bad response sends a fixed code
     * other than -5 through onError, which surfaces as IOException. Otherwise the emitter
     * completes.
     */
    private void finishBatch(List<byte[]> list, List<ResponseParser.BaseResponse> list2, CompletableEmitter emitter, FailCallback onError, BluetoothDevice device) {
        IntStream.range(0, list.size())
                .forEachOrdered(i -> logRequestResponse(list, list2, i));
        boolean allSuccess = list2.stream().allMatch(BatteryBleDevice::isBatchResponseOk);
        if (!allSuccess) {
            onError.onRequestFailed(device, 0xFFFFFFFC);
            return;
        }
        emitter.onComplete();
    }

    private static boolean isResponseOk2(ResponseParser.AckResponse ackResponse) {
        return ackResponse.isHandled() && ackResponse.getStatus() == BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * Cancels the remaining steps first, then reports the original code through the emitter's
     * error callback.
     */
    private static void failAndDisconnect(RequestQueue request, FailCallback callbacksObject, BluetoothDevice device, int error) {
        request.cancel();
        callbacksObject.onRequestFailed(device, error);
    }

    /**
     * Fails with NotConnectedException at subscribe time when the link is not connected and ready.
     * Otherwise it runs readBankVoltages.
     */
    private SingleSource getBankVoltages() {
        if (!(isConnected() && isReady())) {
            return failNotConnected();
        }
        return readBankVoltages();
    }

    /**
     * parseUnderVoltage runs only after the three-step queue has completed through the result
     * callback. A failure anywhere in the queue therefore errors the Completable before toSingle
     * is reached.
     */
    private SingleSource readUnderVoltage() {
        if (!(isConnected() && isReady())) {
            return failNotConnected();
        }
        byte[] shutdownCommand = requestBuilder.buildShutdown();
        ResponseParser.ValueResponse shutdownResponse = responseFactory.createVoltageLimitResponse();
        return Completable.create(emitter -> writeSettings(shutdownCommand, shutdownResponse, emitter))
                .toSingle(() -> parseUnderVoltage(shutdownResponse));
    }

    /**
     * Three-step atomic queue: calibrate, then the caller's command, then the status query. Each
     * step's success callback cancels the rest of the queue when its reply is bad, and a transport
     * failure in any step cancels the queue and reports. The done verdict checks only the middle
     * reply.
     */
    private void writeSettings(byte[] setChargeHigh, ResponseParser.ValueResponse voltageLimitResponse, CompletableEmitter resultEmitter) {
        RequestQueue request = beginAtomicRequestQueue();
        byte[] calibrateCommand = requestBuilder.buildCalibrate();
        ResponseParser.AckResponse calibrateResponse = responseFactory.createCalibrateAck();
        byte[] statusCommand = requestBuilder.buildStatusQuery();
        ResponseParser.AckResponse statusResponse = responseFactory.createAckResponse();
        FailCallback callbacksObject = makeErrorCallback(resultEmitter);
        FailCallback onError = (device, gattError) -> {
            disconnectAndReport(request, callbacksObject, device, gattError);
        };
        request.add(buildWriteRequest(calibrateCommand, calibrateResponse, device -> disconnectOnGattFailure(calibrateResponse, request, device), onError, REQUEST_TIMEOUT_MS))
                .add(buildWriteRequest(setChargeHigh, voltageLimitResponse, device -> disconnectOnGattFailure(voltageLimitResponse, request, device), onError, REQUEST_TIMEOUT_MS))
                .add(buildWriteRequest(statusCommand, statusResponse, device -> disconnectOnGattFailure(statusResponse, request, device), onError, REQUEST_TIMEOUT_MS))
                .done(makeResultCallback(resultEmitter, voltageLimitResponse))
                .fail(makeErrorCallback(resultEmitter))
                .enqueue();
    }

    /**
     * Negation of isResponseOk. failOnFirstInvalidResponse uses it to find the first bad reply.
     */
    private static boolean isNotOk(ResponseParser.BaseResponse baseResponse) {
        return !baseResponse.isHandled() || baseResponse.getStatus() != BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * Fails with NotConnectedException when the link is not ready. Otherwise it runs the six-step
     * write sequence and publishes the four limits only if every step completed.
     */
    private CompletableSource readUnderTemperatureFlow(Temperature cellVoltageHigh, Temperature cellVoltageLow, Temperature chargeHighTarget, Temperature chargeLowTarget) {
        if (!(isConnected() && isReady())) {
            return failNotReady();
        }
        return readAllSettings(cellVoltageHigh, cellVoltageLow, chargeHighTarget, chargeLowTarget)
                .doOnComplete(() -> sendUnderTemperatureRead(cellVoltageHigh, cellVoltageLow, chargeHighTarget, chargeLowTarget));
    }

    /**
     * Throws when the flag is not held. Together with takeExclusiveAccess, this enforces strict
     * take-then-clear pairing.
     */
    private void clearExclusiveAccess() {
        if (!exclusiveAccess) {
            throw new IllegalStateException("Exclusive access is already released");
        }
        exclusiveAccess = false;
    }

    /**
     * Only announces the end of configuration. Clearing the flag is left to clearExclusiveAccess,
     * and readStatusData runs both.
     */
    private void releaseExclusiveAccess() {
        ((BleSessionCallbacks) callbacks).send(
                new ConfigInProgressEvent(((BleSessionCallbacks) callbacks).getSession(), ((BleSessionCallbacks) callbacks).now(), false)
        );
    }

    private void readValue(byte[] command, ResponseParser.AckResponse responseObj, CompletableEmitter emitter) {
        SuccessCallback onSuccess = makeResultCallback(emitter, responseObj);
        FailCallback onError = makeErrorCallback(emitter);
        sendRequestWithDefaultTimeout(command, responseObj, onSuccess, onError);
    }

    /**
     * Reads RSSI, passes the resulting SignalStrength on to the session callbacks, and then
     * discards it so the caller sees only completion or the error.
     */
    private Completable requestState() {
        return Single.create(this::scheduleBankRead)
                .doOnSuccess(this::setStateOnManager)
                .ignoreElement();
    }

    /**
     * A non-zero status throws, which turns the Single into an error. Otherwise the parsed value
     * is narrowed to int with a cast.
     */
    private static Integer parseUnderVoltage(ResponseParser.ValueResponse voltageLimitResponse) {
        if (voltageLimitResponse.getStatus() != 0) {
            throw new RuntimeException("Failed read 'under voltage': code=" + voltageLimitResponse.getStatus());
        }
        return (int) voltageLimitResponse.getValue();
    }

    /**
     * Queue-level failure of the under-temperature read. It logs, and reports only when an emitter
     * was passed; the onDeviceReady path passes none. lastUnderTemperatureReadMs is not updated
     * here, only in the done path.
     */
    private void onUnderTemperatureReadFailed(CompletableEmitter resultEmitter, BluetoothDevice device, int gattError) {
        Timber.tag("ble_bms")
                .e("[%s] Failed to read 'under temperature' parameters: %d", batteryInfo.deviceAddress(), gattError);
        if (resultEmitter != null) {
            reportTimeoutOrError(resultEmitter, device, gattError);
        }
    }

    /**
     * Builds the message from the device address and the code. For example, code 8 gives an
     * IOException with the text "[address] Failed: 8".
     */
    private static void reportTimeoutOrError(CompletableEmitter resultEmitter, BluetoothDevice device, int gattError) {
        if (gattError == -5) {
            resultEmitter.onError(new TimeoutException(String.format(Locale.ROOT, "[%s] Timed out", device.getAddress())));
        } else {
            resultEmitter.onError(new IOException(String.format(Locale.ROOT, "[%s] Failed: %d", device.getAddress(), gattError)));
        }
    }

    /**
     * A second take without a clear in between throws. Taking while not connected and ready is
     * allowed and only logs a warning. The true event is sent after the flag is set.
     */
    private void takeExclusiveAccess(Disposable disposable) {
        if (exclusiveAccess) {
            throw new IllegalStateException("Exclusive access is already taken");
        }
        if (!isConnected() || !isReady()) {
            Timber.tag("ble_bms")
                    .w("[%s] Taking exclusive access while not ready", batteryInfo.deviceAddress());
        }
        exclusiveAccess = true;
        ((BleSessionCallbacks) callbacks).send(
                new ConfigInProgressEvent(((BleSessionCallbacks) callbacks).getSession(), ((BleSessionCallbacks) callbacks).now(), true)
        );
    }

    private static void ignoreResult(RequestQueue request, BluetoothDevice device, int gattError) {
        request.cancel();
    }

    /**
     * Six-step atomic queue: calibrate, four value queries built by buildChargeOn, buildChargeOff,
     * buildDischargeOn and buildDischargeOff, then a status query. The four value queries parse
     * into the charge, discharge, balance and capacity limit replies. A bad reply found in a
     * step's success callback cancels the remaining steps.
     */
    private void readUnderTemperatureParams(CompletableEmitter resultEmitter) {
        RequestQueue request = beginAtomicRequestQueue();
        byte[] calibrateCommand = requestBuilder.buildCalibrate();
        ResponseParser.AckResponse calibrateResponse = responseFactory.createCalibrateAck();
        byte[] chargeHighCommand = requestBuilder.buildChargeOn();
        ResponseParser.ValueResponse chargeHighResponse = responseFactory.createChargeLimitResponse();
        byte[] chargeLowCommand = requestBuilder.buildChargeOff();
        ResponseParser.ValueResponse chargeLowResponse = responseFactory.createDischargeLimitResponse();
        byte[] dischargeHighCommand = requestBuilder.buildDischargeOn();
        ResponseParser.ValueResponse dischargeHighResponse = responseFactory.createBalanceLimitResponse();
        byte[] dischargeLowCommand = requestBuilder.buildDischargeOff();
        ResponseParser.ValueResponse dischargeLowResponse = responseFactory.createCapacityLimitResponse();
        byte[] statusCommand = requestBuilder.buildStatusQuery();
        ResponseParser.AckResponse statusResponse = responseFactory.createAckResponse();
        // Per-request errors only call ignoreResult and report nothing themselves. Reporting is left to
        // onUnderTemperatureReadFailed, which is attached to the whole queue.
        FailCallback onError = (device, gattError) -> {
            ignoreResult(request, device, gattError);
        };
        request.add(buildWriteRequest(calibrateCommand, calibrateResponse, device -> disconnectOnGattFailure(calibrateResponse, request, device), onError, REQUEST_TIMEOUT_MS))
                .add(buildWriteRequest(chargeHighCommand, chargeHighResponse, device -> disconnectOnGattFailure(chargeHighResponse, request, device), onError, REQUEST_TIMEOUT_MS))
                .add(buildWriteRequest(chargeLowCommand, chargeLowResponse, device -> disconnectOnGattFailure(chargeLowResponse, request, device), onError, REQUEST_TIMEOUT_MS))
                .add(buildWriteRequest(dischargeHighCommand, dischargeHighResponse, device -> disconnectOnGattFailure(dischargeHighResponse, request, device), onError, REQUEST_TIMEOUT_MS))
                .add(buildWriteRequest(dischargeLowCommand, dischargeLowResponse, device -> disconnectOnGattFailure(dischargeLowResponse, request, device), onError, REQUEST_TIMEOUT_MS))
                .add(buildWriteRequest(statusCommand, statusResponse, device -> disconnectOnGattFailure(statusResponse, request, device), onError, REQUEST_TIMEOUT_MS))
                .done(device -> handleUnderTemperatureReadResult(calibrateResponse, chargeHighResponse, chargeLowResponse, dischargeHighResponse, dischargeLowResponse, statusResponse, resultEmitter, device))
                .fail((device, gattError) -> onUnderTemperatureReadFailed(resultEmitter, device, gattError))
                .enqueue();
    }

    private static void checkInvalidResponse(CompletableEmitter emitter, BluetoothDevice device, ResponseParser.BaseResponse baseResponse) {
        if (!baseResponse.isHandled() || baseResponse.getStatus() != BluetoothGatt.GATT_SUCCESS) {
            emitter.onError(new IOException(String.format(Locale.ROOT, "[%s] Invalid response: %s", device.getAddress(), baseResponse.getRawData())));
        } else {
            emitter.onComplete();
        }
    }

    /**
     * Stamps the read time before judging the replies. Even a queue that finished with bad replies
     * therefore delays the next onDeviceReady read by RETRY_INTERVAL_MS. Only when all six replies
     * are good are the four values published and further reads stopped.
     */
    private void handleUnderTemperatureReadResult(ResponseParser.AckResponse calibrateResponse, ResponseParser.ValueResponse chargeHighResponse, ResponseParser.ValueResponse chargeLowResponse, ResponseParser.ValueResponse dischargeHighResponse, ResponseParser.ValueResponse dischargeLowResponse, ResponseParser.AckResponse statusResponse, CompletableEmitter resultEmitter, BluetoothDevice device) {
        boolean allSuccess = Stream.<ResponseParser.BaseResponse>of(calibrateResponse, chargeHighResponse, chargeLowResponse, dischargeHighResponse, dischargeLowResponse, statusResponse)
                .allMatch(BatteryBleDevice::isResponseOk);
        lastUnderTemperatureReadMs = SystemClock.elapsedRealtime();
        if (allSuccess) {
            Timber.tag("ble_bms")
                    .d("[%s] All under temperature parameters are read", batteryInfo.deviceAddress());
            beginUnderTemperatureRead(chargeHighResponse, chargeLowResponse, dischargeHighResponse, dischargeLowResponse);
        } else {
            Timber.tag("ble_bms")
                    .e("[%s] Failed to read 'under temperature' parameters", batteryInfo.deviceAddress());
        }
        // The emitter is null on the onDeviceReady path, so the outcome there goes only to the
        // logs and the fields.
        if (resultEmitter != null) {
            failOnFirstInvalidResponse(
                    resultEmitter,
                    device,
                    calibrateResponse,
                    chargeHighResponse,
                    chargeLowResponse,
                    dischargeHighResponse,
                    dischargeLowResponse,
                    statusResponse
            );
        }
    }

    /**
     * Checks the replies in argument order and reports only the first bad one. For example, if
     * both the charge-low and the status replies failed, the IOException carries the charge-low
     * raw data.
     */
    private static void failOnFirstInvalidResponse(CompletableEmitter emitter, BluetoothDevice device, ResponseParser.BaseResponse... args) {
        Optional<ResponseParser.BaseResponse> invalid = Arrays.stream(args).filter(BatteryBleDevice::isNotOk).findFirst();
        if (!invalid.isPresent()) {
            emitter.onComplete();
            return;
        }
        ResponseParser.BaseResponse responseBase = invalid.get();
        emitter.onError(new IOException(String.format(Locale.ROOT, "[%s] Invalid response: %s", device.getAddress(), responseBase.getRawData())));
    }

    private static boolean isResponseOk(ResponseParser.BaseResponse baseResponse) {
        return baseResponse.isHandled() && baseResponse.getStatus() == BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * Auto-unboxing: a null list element throws NullPointerException here.
     */
    private static int unboxInt(Integer value) {
        return value;
    }

    /**
     * Cancels the remaining queue steps before reporting the original code.
     */
    private static void disconnectAndReport(RequestQueue request, FailCallback callbacksObject, BluetoothDevice device, int gattError) {
        request.cancel();
        callbacksObject.onRequestFailed(device, gattError);
    }

    /**
     * Runs from initialize. If the listener holds no value for this device, or exclusive access is
     * held, nothing is sent. Otherwise the stored int is written as the under-voltage limit
     * through calibrate, voltage-limit and info steps, followed by a 4000 ms sleep. The steps pass
     * no failure callback, so errors reach only the queue-level fail, which logs.
     */
    private void restoreUnderVoltage() {
        OptionalInt idxOpt = batteryListener.findPosition(batteryInfo);
        if (!idxOpt.isPresent()) {
            return;
        }
        if (exclusiveAccess) {
            Timber.tag("ble_bms")
                    .i("[%s] Ignoring restore of 'under voltage' during 'exclusive access'", batteryInfo.deviceAddress());
            return;
        }
        int idx = idxOpt.getAsInt();
        Timber.tag("ble_bms")
                .d("[%s] Restoring 'under voltage': %d mV", batteryInfo.deviceAddress(), idx);
        RequestQueue request = beginAtomicRequestQueue();
        byte[] calibrateCommand = requestBuilder.buildCalibrate();
        ResponseParser.AckResponse calibrateResponse = responseFactory.createCalibrateAck();
        byte[] setUnderVoltage = requestBuilder.buildVoltageLimit(idx);
        ResponseParser.AckResponse shutdownResponse = responseFactory.createShutdownAck();
        byte[] statusCommand = requestBuilder.buildInfoQuery();
        ResponseParser.AckResponse statusResponse = responseFactory.createPingResponse();
        request.add(buildWriteRequest(calibrateCommand, calibrateResponse, device -> disconnectOnGattFailure(calibrateResponse, request, device), null, REQUEST_TIMEOUT_MS))
                .add(buildWriteRequest(setUnderVoltage, shutdownResponse, device -> disconnectOnGattFailure(shutdownResponse, request, device), null, REQUEST_TIMEOUT_MS))
                .add(buildWriteRequest(statusCommand, statusResponse, device -> disconnectOnGattFailure(statusResponse, request, device), null, REQUEST_TIMEOUT_MS))
                .add(sleep(RESTORE_DELAY_MS))
                .done(device -> onUnderVoltageRestored(calibrateResponse, shutdownResponse, statusResponse, device))
                .fail((device, gattError) -> onUnderVoltageRestoreFailed(device, gattError))
                .enqueue();
    }

    /**
     * Removes the device from the listener only when all three replies were handled with status
     * zero. Otherwise the entry stays in the listener.
     */
    private void onUnderVoltageRestored(ResponseParser.AckResponse calibrateResponse, ResponseParser.AckResponse shutdownResponse, ResponseParser.AckResponse statusResponse, BluetoothDevice device) {
        boolean allSuccess = Stream.of(calibrateResponse, shutdownResponse, statusResponse).allMatch(BatteryBleDevice::isResponseOk2);
        if (allSuccess) {
            Timber.tag("ble_bms").d("[%s] Completed restoring 'under voltage'", batteryInfo.deviceAddress());
            batteryListener.removeDevice(batteryInfo);
        } else {
            Timber.tag("ble_bms").e("[%s] Failed restoring 'under voltage'", batteryInfo.deviceAddress());
        }
    }

    /**
     * Each retry runs writeRestoreSettings again, building a new queue and new reply objects. Only
     * TimeoutException is retried, up to three times, so there are at most four attempts.
     */
    private CompletableSource readWithRetry(int underVoltageMv) {
        if (isConnected() && isReady()) {
            return Completable.create(emitter -> writeRestoreSettings(underVoltageMv, emitter))
                    .retry(3L, error -> error instanceof TimeoutException);
        }
        return failNotReady();
    }

    /**
     * Sends the same three frames as restoreUnderVoltage, without the trailing sleep. Here a
     * transport failure in any step cancels the queue and is reported to the emitter. Completion
     * depends only on the voltage-limit ack.
     */
    private void writeRestoreSettings(int underVoltageMv, CompletableEmitter emitter) {
        RequestQueue request = beginAtomicRequestQueue();
        byte[] calibrateCommand = requestBuilder.buildCalibrate();
        ResponseParser.AckResponse calibrateResponse = responseFactory.createCalibrateAck();
        byte[] setUnderVoltage = requestBuilder.buildVoltageLimit(underVoltageMv);
        ResponseParser.AckResponse shutdownResponse = responseFactory.createShutdownAck();
        byte[] statusCommand = requestBuilder.buildInfoQuery();
        ResponseParser.AckResponse statusResponse = responseFactory.createPingResponse();
        FailCallback callbacksObject = makeErrorCallback(emitter);
        FailCallback onError = (device, gattError) -> {
            disconnectAndReport(request, callbacksObject, device, gattError);
        };
        request.add(buildWriteRequest(calibrateCommand, calibrateResponse, device -> disconnectOnGattFailure(calibrateResponse, request, device), onError, REQUEST_TIMEOUT_MS))
                .add(buildWriteRequest(setUnderVoltage, shutdownResponse, device -> disconnectOnGattFailure(shutdownResponse, request, device), onError, REQUEST_TIMEOUT_MS))
                .add(buildWriteRequest(statusCommand, statusResponse, device -> disconnectOnGattFailure(statusResponse, request, device), onError, REQUEST_TIMEOUT_MS))
                .done(makeResultCallback(emitter, shutdownResponse))
                .fail(makeErrorCallback(emitter))
                .enqueue();
    }

    /**
     * Fails with NotConnectedException when the link is not ready. Otherwise it runs the command
     * batch once per subscription, with no retry.
     */
    private CompletableSource readAllOnDemand() {
        if (isConnected() && isReady()) {
            return Completable.create(emitter -> readBatchParams(emitter));
        }
        return failNotReady();
    }

    private static boolean isBatchResponseOk(ResponseParser.BaseResponse baseResponse) {
        return baseResponse.isHandled() && baseResponse.getStatus() == BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * Lifecycle hooks called by the BLE manager. They read and reset the outer session's fields
     * directly.
     */
    private final class GattCallback extends BleManager.BleManagerGattCallback {

        private GattCallback() {
            super();
        }

        @Override
        protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
            // When discovery fails, the services the peripheral exposes are dumped to the log
            // under the same tag, and the connection is reported as unsupported.
            boolean discovered = discoverCharacteristics(gatt);
            if (!discovered) {
                GattUtils.dumpGattServices("ble_bms", gatt);
            }
            return discovered;
        }

        /**
         * Looks up the service, then each characteristic by its UUID, and tests their property
         * bits. Any missing piece returns false before either field is touched, so both fields are
         * assigned together or not at all.
         */
        private boolean discoverCharacteristics(BluetoothGatt gatt) {
            BluetoothGattService gattService = gatt.getService(SmartLiConstants.SERVICE_UUID);
            if (gattService == null) {
                return false;
            }
            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(SmartLiConstants.WRITE_CHARACTERISTIC_UUID);
            if (characteristic == null) {
                return false;
            }
            // Both bits are required: (properties & mask) == mask rejects a characteristic that
            // has only notify or only read.
            int readNotifyProps = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
            if ((characteristic.getProperties() & readNotifyProps) != readNotifyProps) {
                return false;
            }
            BluetoothGattCharacteristic notifyChar = gattService.getCharacteristic(SmartLiConstants.NOTIFY_CHARACTERISTIC_UUID);
            if (notifyChar == null) {
                return false;
            }
            int writeProps = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
            if ((notifyChar.getProperties() & writeProps) != writeProps) {
                return false;
            }
            notifyCharacteristic = characteristic;
            writeCharacteristic = notifyChar;
            return true;
        }

        @Override
        protected void initialize() {
            // The builder and parser must exist before the three requests at the end of this
            // method build their frames.
            super.initialize();
            requestBuilder = new CommandFrameBuilder();
            responseFactory = new ResponseParser();
            // Half-second pause queued ahead of enabling notifications.
            BatteryBleDevice.this.sleep(500L).enqueue();
            // Every notification on the reply characteristic is also logged, on top of the merging
            // done by each request.
            BatteryBleDevice.this.setNotificationCallback(notifyCharacteristic).with((device, data) -> {
                logReceived(device, data);
            });
            BatteryBleDevice.this.enableNotifications(notifyCharacteristic).enqueue();
            // These three requests are queued after notifications are enabled, so the replies they
            // wait for can arrive.
            requestBankVoltages();
            requestHardwareVersion();
            restoreUnderVoltage();
        }

        private static void logReceived(BluetoothDevice device, Data data) {
            Timber.tag("ble_bms").d("[%s] Received: %s", device.getAddress(), data);
        }

        @Override
        protected void onManagerReady() {
            // Sends the config-in-progress true event again when exclusive access is still held at
            // this point.
            if (exclusiveAccess) {
                ((BleSessionCallbacks) BatteryBleDevice.this.callbacks).send(
                        new ConfigInProgressEvent(((BleSessionCallbacks) BatteryBleDevice.this.callbacks).getSession(), ((BleSessionCallbacks) BatteryBleDevice.this.callbacks).now(), true)
                );
            }
            super.onManagerReady();
        }

        @Override
        protected void onServicesInvalidated() {
            // Resets discovery and under-temperature state, so the next onDeviceReady may read at
            // once. With lastUnderTemperatureReadMs at 0, retryAt is 15000, and any
            // elapsedRealtime above 15 s passes. exclusiveAccess itself is kept, but the false
            // event is sent; onManagerReady sends true again.
            notifyCharacteristic = null;
            writeCharacteristic = null;
            underTemperatureRequested = false;
            lastUnderTemperatureReadMs = 0L;
            if (exclusiveAccess) {
                ((BleSessionCallbacks) BatteryBleDevice.this.callbacks).send(
                        new ConfigInProgressEvent(((BleSessionCallbacks) BatteryBleDevice.this.callbacks).getSession(), ((BleSessionCallbacks) BatteryBleDevice.this.callbacks).now(), false)
                );
            }
        }

        @Override
        protected void onDeviceReady() {
            super.onDeviceReady();
            // Nothing happens unless the link is connected and ready, or once a read has fully
            // succeeded. For example, a done at 100000 ms makes retryAt 115000. A call at 110000
            // logs 5000 ms remaining, while a call at 120000 starts a new read.
            if (!(BatteryBleDevice.this.isConnected() && BatteryBleDevice.this.isReady()) || underTemperatureRequested) {
                return;
            }
            long now = SystemClock.elapsedRealtime();
            long retryAt = lastUnderTemperatureReadMs + BatteryBleDevice.RETRY_INTERVAL_MS;
            if (now > retryAt) {
                Timber.tag("ble_bms")
                        .d("[%s] Retrying to read 'under temperature' params", batteryInfo.deviceAddress());
                // A null emitter means the outcome is only logged and recorded in the fields.
                readUnderTemperatureParams(null);
            } else {
                Timber.tag("ble_bms")
                        .v("[%s] Remained time to retry reading 'under temperature' params: %dms",
                                batteryInfo.deviceAddress(), retryAt - now);
            }
        }
    }

}
