/*
 * Drives a BLE charge controller session. GattCallback resolves one characteristic that can be
 * read, written and can notify. initialize() then queues three reads (model, profile, failure),
 * and processNextRequest sends them one at a time; only after all have answered does the session
 * report itself connected and publish the collected settings, model name and failure data. Every
 * command exchange goes through sendRequest, which writes a command and waits for a notification
 * parsed by a Message. The public refreshStatus, getRequestResult and sendConfiguration wrap that
 * same exchange in deferred RxJava types, while the settings field is the shared state that model
 * detection, profile reads and configuration writes rebuild.
 */
package app.boost;

import app.peldevik.EnergyStatistic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Pair;

import app.events.ItemEvent;

import com.gallarex.btbattery.bluetooth.impl.BleSession;
import com.gallarex.btbattery.bluetooth.impl.GattUtils;

import app.events2.ListEvent;
import app.events2.MultiEvent;
import app.events2.ObjectEvent;
import app.events2.StringEvent;

import com.google.common.collect.Sets;
import com.google.common.collect.Lists;

import app.reflect.SignalStrength;
import app.reflect.Temperature;

import device.PhysicalDevice;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import app.braromex.PeldevikControllerProfile;

import no.nordicsemi.android.ble.WaitForValueChangedRequest;
import no.nordicsemi.android.ble.WriteRequest;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;

import app.bluetooth.ConnectionFailure;
import app.bluetooth.SessionCallbacks;
import app.bluetooth.InvalidResponseException;
import app.bluetooth.NotConnectedException;

import app.observers.StateMachine;

import app.protocol.BoostCommands;
import app.protocol.Measurements;
import app.protocol.Message;
import app.protocol.PacketFactory;

import app.protocol2.DataEntry;

import app.ble.event.ConfigInProgressEvent;
import app.ble.event.SignalEvent;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.disposables.Disposable;
import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;
import org.reactivestreams.Publisher;
import timber.log.Timber;

public final class BoostDevice extends BleSession implements BoostSessionCallbacks {

    /**
     * The wait for each response notification is capped at 1200 ms; toMillis on MILLISECONDS
     * returns the value unchanged.
     */
    private static final long REQUEST_TIMEOUT_MILLIS = TimeUnit.MILLISECONDS.toMillis(1200L);

    /**
     * Source of the address used in every log line; the superclass receives the same address in
     * the constructor.
     */
    private final PhysicalDevice deviceInfo;
    /**
     * Created lazily by getGattCallback and dropped in close, so a closed session builds a fresh
     * one on next use.
     */
    private GattCallback gattCallback;
    private BoostCommands commands;
    private PacketFactory responses;
    /**
     * Replaced immutably through toBuilder by model detection, profile reads and configuration
     * writes; initialize sets it to an empty build, so it is null before the first connection.
     */
    private BoostSessionConfiguration settings;
    /**
     * Set in findCharacteristic and nulled when services are invalidated; serves both as the
     * command write target and as the source of response notifications.
     */
    private BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Initialization reads not yet sent, queued as ReadModel, ReadProfile, ReadFailure; ReadModel
     * must run first because applyStatusReport reads the controller type that model detection
     * sets.
     */
    private final Queue<RequestType> initQueue;
    /**
     * Holds the single initialization read in flight; processNextRequest starts no other read
     * while it is non-empty.
     */
    private final Set<RequestType> pendingRequests;

    /**
     * Raw name reported by the controller, null until the model read answers; getDeviceName
     * returns it.
     */
    private String modelName;
    /**
     * Error code in first (Integer) and bit list in second (List); filled by the failure read
     * during initialization and replaced on each status refresh.
     */
    private Pair failureInfo;

    public BoostDevice(Context ctx, String name, PhysicalDevice device, StateMachine state) {
        super(ctx, name, device.deviceAddress(), state);
        this.deviceInfo = device;
        // callbacks is inherited; it is set to a BleBoostSession here, and each use below casts it
        // back to that type.
        this.callbacks = new BleBoostSession(this, device);
        this.initQueue = Lists.newLinkedList();
        this.pendingRequests = Sets.newHashSet();
    }

    /**
     * Used as the retryWhen handler. Example: timeouts on the first and second attempts raise the
     * count to 1 and 2 and resubscribe; a third timeout finds the count at 2 and propagates, so a
     * command is sent at most three times. The counter is created per call, so each retryWhen
     * subscription starts from zero.
     */
    private Publisher retryOnTimeout(Flowable errors) {
        final AtomicInteger retryCount = new AtomicInteger();
        return errors
                .flatMap(err -> {
                    // Timeouts are retried up to two times, any other error is passed on
                    if (err instanceof TimeoutException && retryCount.get() < 2) {
                        retryCount.incrementAndGet();
                        return Flowable.just(Boolean.TRUE);
                    }
                    return Flowable.error((Throwable) err);
                })
                .doOnNext(retry -> Timber.tag("ble_peldevik_boost")
                        .v("[%s] Retry attempt #%d to send latest request",
                                deviceInfo.deviceAddress(), retryCount.get()));
    }

    /**
     * A null argument, from onManagerReady, only starts the first read. A non-null one marks that
     * read done; when nothing is pending or queued, it reports the connection and publishes
     * settings, model name and failure info. Otherwise it moves the next queued type into
     * pendingRequests and sends its read, so reads run strictly one after another.
     */
    private void processNextRequest(RequestType completed) {
        if (completed != null) {
            Timber.tag("ble_peldevik_boost")
                    .d("[%s] Just completed request: %s",
                            deviceInfo.deviceAddress(), completed);
            // Each completion must match a read that was started; an unmatched one stops with
            // IllegalStateException instead of advancing the queue.
            if (!pendingRequests.remove(completed)) {
                throw new IllegalStateException(
                        "Completed request without being pending: " + completed);
            }

            // True only after the last queued read (ReadFailure) answers, since each earlier
            // completion still leaves items in initQueue.
            if (pendingRequests.isEmpty() && initQueue.isEmpty()) {
                Timber.tag("ble_peldevik_boost")
                        .d("[%s] Initialization is completed",
                                deviceInfo.deviceAddress());
                ((BleBoostSession) this.callbacks).onConnected(this);
                ((BleBoostSession) this.callbacks).send(
                        new ObjectEvent(
                                ((BleBoostSession) this.callbacks).getProtocol(),
                                ((BleBoostSession) this.callbacks).currentTimeMillis(),
                                this.settings
                        )
                );
                if (this.modelName != null) {
                    ((BleBoostSession) this.callbacks).send(
                            new StringEvent(
                                    ((BleBoostSession) this.callbacks).getProtocol(),
                                    ((BleBoostSession) this.callbacks).currentTimeMillis(),
                                    this.modelName
                            )
                    );
                }

                // handleFailureRead sets failureInfo just before completing ReadFailure, so in the
                // normal order the failure data goes out with the initial state.
                if (this.failureInfo != null) {
                    ((BleBoostSession) this.callbacks).send(
                            new ListEvent(
                                    ((BleBoostSession) this.callbacks).getProtocol(),
                                    ((BleBoostSession) this.callbacks).currentTimeMillis(),
                                    (Integer) this.failureInfo.first,
                                    (List) this.failureInfo.second
                            )
                    );
                }
            }
        }
        // After a completion the set is empty again, so this only returns when a read is already
        // in flight, which keeps one request at a time.
        if (!pendingRequests.isEmpty()) {
            Timber.tag("ble_peldevik_boost").d("[%s] Initialization request(s) still pending: %s", this.deviceInfo.deviceAddress(), this.pendingRequests);
            return;
        }
        if (initQueue.isEmpty()) {
            return;
        }
        // Marked pending before sending so that the completion arriving through the callbacks
        // finds it in pendingRequests.
        RequestType type = initQueue.remove();
        this.pendingRequests.add(type);
        switch (type) {

            case ReadModel:
                // Allows two extra attempts on timeout through handleModelRetry.
                sendModelRequest(2);
                break;
            case ReadProfile:
                requestProfileRead();
                break;
            case ReadFailure:
                requestFailureRead();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }
        // Adds a 10 ms pause to the manager's request queue after the read just enqueued.
        sleep(10L).enqueue();
    }

    /**
     * Reads RSSI through the manager and publishes the converted SignalStrength as a SignalEvent
     * before passing it downstream.
     */
    private Single readSignalStrength() {
        return Single.create(emitter -> requestSignalStrength(emitter))
                .doOnSuccess(rssi -> publishSignalStrength((SignalStrength) rssi));
    }

    private static SuccessCallback createSuccessCallback(
            CompletableEmitter emitter,
            Message operation) {
        // Runs only from sendRequest's done path after verifyResponseData has accepted the
        // Message.
        return device -> verifyWriteResult(operation, emitter, device);
    }

    /**
     * Merges a Measurements snapshot into settings. detectMultiplier maps the voltage marker; a
     * result outside 1..4 (only 0, from computeVoltageMultiplier, can occur) raises
     * VoltageException and leaves settings unchanged. The controller type must already be set,
     * because it decides which of two profile fields receives getBoostDurationTime() while the
     * other gets 0.
     */
    private void applyStatusReport(Measurements dataset) {
        int voltageMultiplier = detectMultiplier(dataset.getSystemVoltage(), dataset);
        if (voltageMultiplier < 1 || voltageMultiplier > 4) {
            throw new VoltageException("Detected voltage multiplier: " + voltageMultiplier);
        }
        this.settings = this.settings.toBuilder()
                .setSystemVoltageType(dataset.getSystemVoltageType())
                .setSystemVoltageMultiplier(dataset.getSystemVoltage())
                .setLoadWorkingMode(voltageMultiplier)
                .setBatteryType(dataset.getBatteryType())
                .setAlarmVoltage(dataset.getAlarmVoltage())
                .setLightControlDelayTime(dataset.getLightControlDelayTime())
                .setLightControlVoltage(dataset.getLightControlVoltage())
                .setControllerProfile(
                        this.settings.getControllerProfile().toBuilder()
                                .setLithiumMinimumTempChargeCutOffVoltage(Temperature.fromCelsius(-dataset.getLithiumMinimumTempChargeCutOffVoltage()))
                                .setSlimEqualizingChargeInterval(dataset.getSlimEqualizingChargeInterval())
                                .setBoostEqualizingChargeInterval(dataset.getBoostEqualizingChargeInterval())
                                .setOverVoltageCutOffVoltage(dataset.getOverVoltageCutOffVoltage())
                                .setEqualizeDesulphationVoltage(dataset.getEqualizingChargeVoltage())
                                .setUnderVoltageWarningIndicatorResetVoltage(dataset.getUnderVoltageWarningIndicatorResetVoltage())
                                .setBoostChargeVoltage(dataset.getBoostChargeVoltage())
                                .setOverVoltageCutOffChargeRestartVoltage(dataset.getOverVoltageCutOffChargeRestartVoltage())
                                .setChargeCompensationInclinationVoltage(dataset.getChargeCompensationInclinationVoltage())
                                .setBoostDurationTime(this.settings.getControllerType() == 1 ? dataset.getBoostDurationTime() : 0)
                                .setMaxLimitChargeCompensationVoltage(this.settings.getControllerType() == 0 ? dataset.getBoostDurationTime() : 0)
                                .build())
                .build();
    }

    private FailCallback createWriteFailureCallback(
            CompletableEmitter emitter,
            Message message) {
        return (device, status) -> handleWriteFailure(emitter, message, device, status);
    }

    /**
     * Completes when a valid response arrives and errors through handleWriteFailure otherwise;
     * Completable.create runs its body per subscriber, so nothing is sent before subscription and
     * every resubscription sends again.
     */
    private Completable sendCommand(
            byte[] cmd,
            Message implObj) {
        return Completable
                .create(emitter -> sendCommandWithCallbacks(cmd, implObj, emitter));
    }

    /**
     * Example: 24 gives 2. The marker 255 hands the choice to computeVoltageMultiplier, and any
     * other marker throws IllegalStateException before settings change.
     */
    private int detectMultiplier(
            int voltageMarker,
            Measurements dataset) {
        switch (voltageMarker) {
            case 12:
                return 1;
            case 24:
                return 2;
            case 36:
                return 3;
            case 48:
                return 4;
            case 255:
                return computeVoltageMultiplier(dataset);
            default:
                throw new IllegalStateException("Unexpected value: " + voltageMarker);
        }
    }

    /**
     * Same exchange as sendCommand but resent on timeout. Configuration and profile commands use
     * this; status and statistics reads use sendCommand and fail on the first timeout.
     */
    private Completable sendCommandWithRetry(
            byte[] cmd,
            Message impl) {
        return sendCommand(cmd, impl).retryWhen(errors -> retryOnTimeout((Flowable) errors));
    }

    // Derives the multiplier from the profile voltages when the controller reports automatic detection
    private int computeVoltageMultiplier(Measurements status) {
        for (int i = 1; i <= 4; i++) {
            int threshold = i * 10000;
            if (status.getOverVoltageCutOffVoltage() <= 16000 * i) {
                if (status.getBoostEqualizingChargeInterval() < threshold) return 0;
                return i;
            }
        }
        return 0;
    }

    /**
     * Selects on the controller the stored profile whose index is the battery type; the command is
     * built only when the chain subscribes.
     */
    private Completable readIndexedProfile(int profileId) {
        return Completable.defer(() -> readIndexedCommand(profileId));
    }

    /**
     * Reads the full profile back after a type change, and applyProfileRead merges it on
     * completion. The same Message instance serves every retry attempt.
     */
    private Completable readProfileForType(
            int profileId,
            PeldevikControllerProfile name) {
        byte[] profileCmd = this.commands.getProfileCommand();
        PacketFactory.MeasurementsMessage wrap = this.responses.newMeasurements();
        return sendCommandWithRetry(profileCmd, wrap)
                .doOnComplete(() -> applyProfileRead(wrap, profileId, name));
    }

    /**
     * Sent without retry, so a single timeout fails refreshStatus.
     */
    private Completable readControllerStatus() {
        byte[] expectedBytes = commands.getControllerStatusCommand();
        PacketFactory.ControllerStatusMessage response = responses.newControllerStatus();
        return sendCommand(expectedBytes, response)
                .doOnComplete(() -> applyControllerStatus(response));
    }

    /**
     * Deferred so the packet is built from the configuration only when the chain subscribes.
     */
    private Completable writeSettingsPacket(BoostSessionConfiguration settings) {
        return Completable.defer(() -> buildWriteSettingsCommand(settings));
    }

    /**
     * Last initialization read; any failure goes to handleDisconnect and ends the session.
     */
    private void requestFailureRead() {
        byte[] failureCommand = commands.getFailureCommand();
        PacketFactory.ChargeSlotsMessage response = responses.newChargeSlots();
        sendRequest(failureCommand, response, device -> handleFailureRead(response, device), createFailureCallback());
    }

    /**
     * retries is how many more attempts a timeout may trigger. A non-timeout failure, exhausted
     * retries or an unrecognized model name all reach handleDisconnect through the shared failure
     * callback.
     */
    private void sendModelRequest(int retries) {
        byte[] cmd = commands.getModelCommand();
        PacketFactory.DeviceNameMessage impl = responses.newDeviceName();
        FailCallback callback = createFailureCallback();
        sendRequest(cmd, impl, device -> handleModelRead(impl, callback, device),
                (device, errorCode) -> handleModelRetry(retries, callback, device, errorCode));
    }

    /**
     * Fills settings from the profile packet; relies on the controller type set by the earlier
     * model read.
     */
    private void requestProfileRead() {
        byte[] profileCommand = commands.getProfileCommand();
        PacketFactory.MeasurementsMessage wrap = responses.newMeasurements();
        sendRequest(profileCommand, wrap, device -> handleProfileRead(wrap, device), createFailureCallback());
    }

    /**
     * Arms a notification wait on the characteristic with the command write as its trigger, so the
     * reply cannot arrive before the wait is registered. The wait times out after
     * REQUEST_TIMEOUT_MILLIS and feeds the notification into operation. verifyResponseData checks
     * it before the success callback runs. Write failures go to handleTimeoutResponse, and
     * failures of the wait, including timeouts (-5), go to errorCallback.
     */
    private void sendRequest(
            byte[] request,
            Message operation,
            SuccessCallback callback,
            FailCallback errorCallback) {
        WaitForValueChangedRequest connection = waitForNotification(this.writeCharacteristic);
        WriteRequest request1 = writeCharacteristic(this.writeCharacteristic, request);
        long timeoutMillis = REQUEST_TIMEOUT_MILLIS;

        // split() lets the library send a command longer than the negotiated MTU as several
        // writes.
        WaitForValueChangedRequest t0 = connection.trigger(request1
                        .fail((device, status) -> handleTimeoutResponse(device, status))
                        .split())
                .timeout(timeoutMillis)
                .with(operation);

        if (errorCallback != null) {
            t0.fail(errorCallback);
        }
        t0.done(
                (bluetoothDevice) -> verifyResponseData(operation, errorCallback, callback, bluetoothDevice)
        );
        t0.enqueue();
    }

    /**
     * Runs when a notification arrived in time; an invalid parse is routed to the failure path, so
     * success callbacks only ever see valid Messages.
     */
    private static void verifyResponseData(
            Message dataset,
            FailCallback errorCallback,
            SuccessCallback callback,
            BluetoothDevice bluetoothDevice) {
        if (!dataset.isValid()) {
            Timber.tag("ble_peldevik_boost").e("[%s] WARNING: invalid data: %s", bluetoothDevice.getAddress(), dataset.getResponse());
            if (errorCallback != null) {
                // -6 marks a response with invalid data
                errorCallback.onRequestFailed(bluetoothDevice, -6);
            }
            return;
        }
        if (callback != null) {
            callback.onRequestCompleted(bluetoothDevice);
        }
    }

    private Throwable createDisconnectError() {
        return new NotConnectedException(this.deviceAddress, this);
    }

    private Completable notConnectedCompletable() {
        return notConnectedSingle().ignoreElement();
    }

    /**
     * Single.error with a supplier builds a fresh NotConnectedException for each subscriber.
     */
    private Single notConnectedSingle() {
        return Single.error(() -> createDisconnectError());
    }

    private static void verifyWriteResult(
            Message dataset,
            CompletableEmitter emitter,
            BluetoothDevice bluetoothDevice) {
        // verifyResponseData has already diverted invalid data, so this check only fires if a
        // Message turns invalid between the two calls.
        if (!dataset.isValid()) {
            throw new IllegalStateException("WARNING: Unreachable, but invalid data: " + dataset.getResponse());
        }
        emitter.onComplete();
    }

    /**
     * Failure handler for initialization reads and the MTU request: -5 ends the session as
     * Timeout, and any other status, such as -2 from an unknown model or -6 from invalid data,
     * ends it as Rejected.
     */
    private void handleDisconnect(
            BluetoothDevice bluetoothDevice,
            int stateType) {
        ConnectionFailure failureCause;
        if (stateType == -5) {
            Timber.tag("ble_peldevik_boost").e("[%s] Disconnected: reason - 'Timeout'", this.deviceInfo.deviceAddress());
            failureCause = ConnectionFailure.Timeout;
        } else {
            Timber.tag("ble_peldevik_boost").e("[%s] Disconnected (Fail Callback): reason - 'Rejected'", this.deviceInfo.deviceAddress());
            failureCause = ConnectionFailure.Rejected;
        }
        disconnectWithReason(failureCause);
    }

    /**
     * -5 becomes TimeoutException, which retryOnTimeout may resend; -6 becomes
     * InvalidResponseException and also asks to disconnect, and retryOnTimeout passes it on
     * without a retry; any other status becomes IOException.
     */
    private void handleWriteFailure(
            CompletableEmitter emitter,
            Message message,
            BluetoothDevice bluetoothDevice,
            int status) {
        int errorStatus = -5;
        Exception exception;
        if (status == errorStatus) {
            exception = new TimeoutException(String.format(Locale.ROOT, "[%s] Timed out", bluetoothDevice.getAddress()));
        } else if (status == -6) {
            emitter.onError(new InvalidResponseException(bluetoothDevice, message.getResponse()));
            requestDisconnect();
            return;
        } else {
            exception = new IOException(String.format(Locale.ROOT, "[%s] Failed: %d", bluetoothDevice.getAddress(), Integer.valueOf(status)));
        }
        emitter.onError(exception);
    }

    private CompletableSource readIndexedCommand(int batteryType) {
        return sendCommandWithRetry(this.commands.getIndexedCommand(batteryType), this.responses.newExpectedValue(batteryType));
    }

    /**
     * Runs after the type was selected. A battery type other than the one sent throws, after
     * applyStatusReport has already updated settings. Unique id and name come from the requested
     * profile because applyStatusReport does not set them.
     */
    private void applyProfileRead(
            PacketFactory.MeasurementsMessage dataset,
            int batteryType,
            PeldevikControllerProfile state) {
        Timber.tag("ble_peldevik_boost").v("[%s] Profile parameters are read", deviceInfo.deviceAddress());

        this.applyStatusReport(dataset.getMeasurements());
        if (batteryType != this.settings.getBatteryType()) {
            throw new RuntimeException("Unexpected battery type is read from controller after sending type: " + batteryType);
        }
        PeldevikControllerProfile updatedProfile = this.settings.getControllerProfile().toBuilder()
                .setUniqueId(state.getUniqueId())
                .setName(state.getName())
                .build();
        this.settings = this.settings
                .toBuilder()
                .setControllerProfile(updatedProfile)
                .build();
    }

    /**
     * Both events share one timestamp; failureInfo is replaced, so the initial failure data is
     * superseded on each refresh.
     */
    private void applyControllerStatus(
            PacketFactory.ControllerStatusMessage dataset
    ) {
        DataEntry listener = ((BleBoostSession) this.callbacks).getProtocol();
        long currentTimeMs = ((BleBoostSession) this.callbacks).currentTimeMillis();
        ((BleBoostSession) this.callbacks).send(new MultiEvent(
                listener, currentTimeMs,
                dataset.getMaxPower(),
                dataset.getEnergy(),
                dataset.getMode(),
                dataset.getChargeStatus(),
                dataset.getCurrent()
        ));
        this.failureInfo = Pair.create(dataset.getErrorCode(), dataset.getBits());

        ((BleBoostSession) this.callbacks).send(
                new ListEvent(
                        listener,
                        currentTimeMs,
                        (Integer) this.failureInfo.first,
                        (List) this.failureInfo.second)
        );
    }

    /**
     * Converts the configuration back into a Measurements packet; the reply is parsed as an
     * end-of-data Message.
     */
    private CompletableSource buildWriteSettingsCommand(BoostSessionConfiguration sessionData) {
        Measurements status = Measurements.fromConfiguration(sessionData);
        byte[] cmd = commands.getWriteCommand(status);
        Message wrap = responses.newEndOfData();
        return sendCommandWithRetry(cmd, wrap);
    }

    /**
     * Completes ReadFailure, which is the last queued initialization step.
     */
    private void handleFailureRead(
            PacketFactory.ChargeSlotsMessage response,
            BluetoothDevice bluetoothDevice) {
        Timber.tag("ble_peldevik_boost")
                .v("[%s] Failure value is received", this.deviceInfo.deviceAddress());
        failureInfo = Pair.create(response.getValue(), response.getBits());
        processNextRequest(RequestType.ReadFailure);
    }

    /**
     * modelName is stored even when the name is rejected. A rejected name fails with -2, which
     * handleDisconnect maps to Rejected, and the queue does not advance.
     */
    private void handleModelRead(
            PacketFactory.DeviceNameMessage response,
            FailCallback errCallback,
            BluetoothDevice bluetoothDevice) {
        Timber.tag("ble_peldevik_boost")
                .v("[%s] Device model: %s", this.deviceInfo.deviceAddress(), response.getName());
        this.modelName = response.getName();
        if (!detectModelType(response.getName())) {
            errCallback.onRequestFailed(bluetoothDevice, -2);
            return;
        }
        processNextRequest(RequestType.ReadModel);
    }

    /**
     * Checked in order: a name matching m4820Pattern sets controller type 0, one matching
     * m2420Pattern sets 1; any other name returns false and leaves settings unchanged.
     */
    private boolean detectModelType(String controllerModelName) {
        int controllerType;
        Pattern boostPattern = BleConstants.m4820Pattern;
        Pattern slimPattern = BleConstants.m2420Pattern;
        if (boostPattern.matcher(controllerModelName).matches()) {
            controllerType = 0;
            Timber.tag("ble_peldevik_boost").d("[%s] HE controller model type 'Boost' is detected", this.deviceInfo.deviceAddress());
        } else if (!slimPattern.matcher(controllerModelName).matches()) {
            Timber.tag("ble_peldevik_boost").i("[%s] Unknown HE controller model: %s", this.deviceInfo.deviceAddress(), controllerModelName);
            return false;
        } else {
            controllerType = 1;
            Timber.tag("ble_peldevik_boost").d("[%s] HE controller model type 'Slim' is detected", this.deviceInfo.deviceAddress());
        }
        this.settings = this.settings.toBuilder().setControllerType(controllerType).build();
        return true;
    }

    /**
     * Each call returns a new callback that routes to handleDisconnect.
     */
    private FailCallback createFailureCallback() {
        return (device, status) -> handleDisconnect(device, status);
    }

    /**
     * Example from sendModelRequest(2): a timeout resends with 1, another with 0, and a third
     * timeout reaches failureCallback, which disconnects with Timeout.
     */
    private void handleModelRetry(
            int retries,
            FailCallback failureCallback,
            BluetoothDevice device,
            int status) {
        if (status == -5 && retries > 0) {
            Timber.tag("ble_peldevik_boost")
                    .v("[%s] Retry attempt to send latest request (remaining %d)",
                            deviceInfo.deviceAddress(), retries);
            sendModelRequest(retries - 1);
            return;
        }
        failureCallback.onRequestFailed(device, status);
    }

    /**
     * processNextRequest runs only if applyStatusReport returns normally.
     */
    private void handleProfileRead(
            PacketFactory.MeasurementsMessage dataset,
            BluetoothDevice bluetoothDevice) {
        Timber.tag("ble_peldevik_boost").v("[%s] Profile parameters are received", deviceInfo.deviceAddress());
        applyStatusReport(dataset.getMeasurements());
        processNextRequest(RequestType.ReadProfile);
    }

    /**
     * Only -5 is handled here. On that status it requests a disconnect when isReady() holds, and
     * otherwise disconnects with Timeout.
     */
    private void handleTimeoutResponse(BluetoothDevice bluetoothDevice, int status) {
        if (status == -5) {
            if (isReady()) {
                requestDisconnect();
            } else {
                disconnectWithReason(ConnectionFailure.Timeout);
            }
        }
    }

    private void sendCommandWithCallbacks(byte[] cmd, Message operation, CompletableEmitter emitter) {
        sendRequest(cmd, operation, createSuccessCallback(emitter, operation), createWriteFailureCallback(emitter, operation));
    }

    /**
     * Only the generated total comes from the response; every other counter is 0, and the
     * timestamp is the local clock when the statistic is built.
     */
    private static EnergyStatistic buildStatistic(PacketFactory.ControllerStatusMessage.StatisticsMessage response) {
        return EnergyStatistic.builder()
                .timestamp(System.currentTimeMillis())
                .consumedDayEnergy(0L)
                .consumedMonthEnergy(0L)
                .consumedYearEnergy(0L)
                .consumedTotalEnergy(0L)
                .generatedDayEnergy(0L)
                .generatedMonthEnergy(0L)
                .generatedYearEnergy(0L)
                .generatedTotalEnergy(response.getTotalEnergy())
                .build();
    }

    private void publishStatistic(EnergyStatistic statistic) {
        ((BleBoostSession) this.callbacks).send(
                new ItemEvent(
                        ((BleBoostSession) this.callbacks).getProtocol(),
                        ((BleBoostSession) this.callbacks).currentTimeMillis(),
                        statistic));
    }

    private SingleSource createStatisticsRead() {
        // When isConnected() and isReady() do not both hold, this fails with NotConnectedException without
        // sending anything.
        if (isConnected() && isReady()) {
            byte[] statisticsCommand = commands.getStatisticsCommand();
            PacketFactory.ControllerStatusMessage.StatisticsMessage response = responses.newStatistics();
            // toSingle builds the statistic only after the command completes, so the response is
            // already filled.
            return sendCommand(statisticsCommand, response)
                    .toSingle(() -> buildStatistic(response))
                    .doOnSuccess(statistic -> publishStatistic((EnergyStatistic) statistic));
        }
        return notConnectedSingle();
    }

    private CompletableSource createStatusRefresh() {
        // When isConnected() and isReady() do not both hold, this fails with NotConnectedException without
        // sending anything.
        if (isConnected() && isReady()) {
            // The RSSI read starts only after the status read completes; its value is published
            // and then dropped.
            return readControllerStatus().andThen(readSignalStrength().ignoreElement());
        }
        return notConnectedCompletable();
    }

    /**
     * Bridges the manager's RSSI request into the emitter; a failure status becomes an
     * IOException.
     */
    private void requestSignalStrength(SingleEmitter emitter) {
        readRssi()
                .with((device, rssi) -> emitter.onSuccess(SignalStrength.fromRssi(rssi)))
                .fail((device, status) -> emitter.onError(new IOException(String.format(Locale.ROOT, "[%s] Failed: %d", device.getAddress(), Integer.valueOf(status)))))
                .enqueue();
    }

    private void publishSignalStrength(SignalStrength rssi) {
        ((BleBoostSession) this.callbacks).send(
                new SignalEvent(
                        ((BleBoostSession) this.callbacks).getProtocol(),
                        ((BleBoostSession) this.callbacks).currentTimeMillis(),
                        rssi));
    }

    /**
     * Sent as true on subscription; publishConfigFinished sends false from doFinally, so success,
     * error and disposal all close the in-progress window.
     */
    private void publishConfigInProgress(Disposable disposable) {
        ((BleBoostSession) this.callbacks).send(
                new ConfigInProgressEvent(
                        ((BleBoostSession) this.callbacks).getProtocol(),
                        ((BleBoostSession) this.callbacks).currentTimeMillis(),
                        true));
    }

    private void publishConfigFinished() {
        ((BleBoostSession) this.callbacks).send(
                new ConfigInProgressEvent(
                        ((BleBoostSession) this.callbacks).getProtocol(),
                        ((BleBoostSession) this.callbacks).currentTimeMillis(),
                        false));
    }

    private SingleSource createApplyConfiguration(BoostSessionConfiguration configuration) {
        // When isConnected() and isReady() do not both hold, this fails with NotConnectedException without
        // sending anything.
        if (isConnected() && isReady()) {
            // doOnSubscribe fires before the deferred write runs, so the in-progress event comes
            // before any command.
            return Single.defer(() -> writeConfiguration(configuration))
                    .doOnSuccess(applied -> publishSettings((BoostSessionConfiguration) applied))
                    .doOnError(error -> logProfileFailure((Throwable) error))
                    .doOnSubscribe(disposable -> publishConfigInProgress((Disposable) disposable))
                    .doFinally(() -> publishConfigFinished());
        }
        return notConnectedSingle();
    }

    // Battery type 0 writes the full settings; other types are selected first and their profile is read back
    private SingleSource writeConfiguration(BoostSessionConfiguration configuration) {
        if (configuration.getBatteryType() == 0) {
            // settings are replaced only after the write completes, so a failed write leaves them
            // untouched.
            return writeSettingsPacket(configuration)
                    .doOnComplete(() -> this.settings = configuration)
                    .toSingle(() -> configuration);
        }
        // For a stored type the device's readback is the result: toSingle reads this.settings
        // after applyProfileRead rebuilt it, not the requested configuration.
        return readIndexedProfile(configuration.getBatteryType())
                .andThen(readProfileForType(configuration.getBatteryType(), configuration.getControllerProfile()))
                .toSingle(() -> this.settings);
    }

    /**
     * Sends this.settings; after either branch of writeConfiguration it is the same object that
     * was emitted.
     */
    private void publishSettings(BoostSessionConfiguration configuration) {
        ((BleBoostSession) this.callbacks).send(
                new ObjectEvent(
                        ((BleBoostSession) this.callbacks).getProtocol(),
                        ((BleBoostSession) this.callbacks).currentTimeMillis(),
                        this.settings));
    }

    private void logProfileFailure(Throwable error) {
        Timber.tag("ble_peldevik_boost").e("[%s] Failed to set profile: %s", deviceInfo.deviceAddress(), error.getMessage());
    }

    /**
     * Forwards the disconnect reason to the session delegate.
     */
    @Override
    protected void notifyDisconnected(ConnectionFailure reason) {
        ((BleBoostSession) this.callbacks).onFailure(this, reason);
    }

    @Override
    public BoostSessionConfiguration getSessionConfiguration() {
        return settings;
    }

    @Override
    public void setCallback(SessionCallbacks listener) {
        ((BleBoostSession) this.callbacks).setDelegate(listener);
    }

    @Override
    public Single getRequestResult() {
        // Deferred so the connection check runs on each subscription rather than when this method
        // is called; refreshStatus and sendConfiguration do the same.
        return Single.defer(() -> createStatisticsRead());
    }

    @Override
    public void close() {
        // Clearing gattCallback after super.close makes getGattCallback build a fresh callback for
        // the next connection.
        super.close();
        gattCallback = null;
    }

    @Override
    public Completable refreshStatus() {
        return Completable.defer(() -> createStatusRefresh());
    }

    @Override
    public Single sendConfiguration(BoostSessionConfiguration configuration) {
        return Single.defer(() -> createApplyConfiguration(configuration));
    }

    @Override
    public String getDeviceName() {
        // Null until the model read has answered.
        return modelName;
    }

    @Override
    protected BleManager.BleManagerGattCallback getGattCallback() {
        if (gattCallback == null) {
            gattCallback = new GattCallback();
        }
        return gattCallback;
    }

    @Override
    public void stop() {
        // Does nothing unless started; after stopping, the delegate is cleared so no further
        // events reach it.
        if (!isStarted()) {
            return;
        }
        super.stop();
        setCallback(null);
    }

    @Override
    public void setAutoReconnect(boolean autoConnect) {
        // Ignored while the session is started.
        if (isStarted()) {
            return;
        }
        super.setAutoReconnect(autoConnect);
    }

    private final class GattCallback extends BleManager.BleManagerGattCallback {
        private GattCallback() {
            super();
        }

        /**
         * Accepts the characteristic only if it can be read, written and notify or indicate. Write
         * type 2 is WRITE_TYPE_DEFAULT, that is, write with response. On false,
         * isRequiredServiceSupported dumps the GATT services to the log.
         */
        private boolean findCharacteristic(BluetoothGatt gatt) {
            BluetoothGattService service = gatt.getService(BleConstants.serviceUuid);
            if (service == null) {
                return false;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(BleConstants.characteristicUuid);
            if (characteristic == null) {
                return false;
            }
            if (GattUtils.isReadable(characteristic) && GattUtils.isWritable(characteristic) && GattUtils.hasNotifyOrIndicate(characteristic)) {
                if (GattUtils.isWritableWithResponse(characteristic)) {
                    characteristic.setWriteType(2);
                }
                writeCharacteristic = characteristic;
                return true;
            }
            return false;
        }

        @Override
        protected void initialize() {
            // Resets per-connection state: a new command builder with address byte 1, a new
            // response factory and empty settings. It then queues the MTU request, whose failure
            // disconnects through handleDisconnect, and notification enabling on the
            // characteristic found in isRequiredServiceSupported. The three reads are queued but
            // not sent; onManagerReady starts them.
            super.initialize();
            commands = new BoostCommands();
            commands.setAddress((byte) 1);
            responses = new PacketFactory();
            settings = BoostSessionConfiguration.newBuilder().build();
            BoostDevice.this.requestMtu(131).fail(createFailureCallback()).enqueue();
            BoostDevice.this.enableNotifications(writeCharacteristic).enqueue();
            initQueue.add(RequestType.ReadModel);
            initQueue.add(RequestType.ReadProfile);
            initQueue.add(RequestType.ReadFailure);
        }

        @Override
        protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
            boolean supported = findCharacteristic(gatt);
            if (!supported) {
                GattUtils.dumpGattServices("ble_peldevik_boost", gatt);
            }
            return supported;
        }

        @Override
        protected void onServicesInvalidated() {
            // Clears the characteristic and both queues so a later initialize starts the three
            // reads from scratch.
            writeCharacteristic = null;
            initQueue.clear();
            pendingRequests.clear();
        }

        @Override
        protected void onManagerReady() {
            super.onManagerReady();
            // Starts the initialization reads once the manager has run the requests queued in
            // initialize.
            processNextRequest(null);
        }
    }

    /**
     * Initialization reads; they run in the order initQueue is filled, not the declaration order.
     */
    private enum RequestType {
        ReadModel,
        ReadProfile,
        ReadFailure
    }

    /**
     * Thrown by applyStatusReport when the detected multiplier is outside 1..4.
     */
    private static class VoltageException extends RuntimeException {
        public VoltageException(String message) {
            super(message);
        }
    }
}
