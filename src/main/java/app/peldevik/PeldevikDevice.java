/*
 * Runs a BLE charge-controller session on top of BleSession: it finds a write and a notify
 * characteristic, runs a serial initialization queue, and offers reactive commands that write
 * encoded frames and parse the notified replies. Every exchange goes through writeAndNotify, which
 * writes a BatteryCommandEncoder frame, waits up to 1600 ms for notifications merged by a
 * FrameParser filter, and hands the frame to a per-request parser. sendCommandChain wraps that
 * exchange as a Completable, and sendAndHandle adds retries on timeout. The GATT callback's
 * initialize fills initQueue and onManagerReady starts it; completeInitStep then runs one step at
 * a time, and once nothing is queued or pending it reports the connection, profile and model. The
 * profile field is the shared state: read steps fold device records into it, and public commands
 * update it after acknowledged writes and publish it as a ProfileEvent.
 */
package app.peldevik;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import app.bluetooth.ConnectionFailure;
import app.bluetooth.InvalidResponseException;
import app.bluetooth.NotConnectedException;
import app.bluetooth.SessionCallbacks;

import com.gallarex.btbattery.bluetooth.impl.BleSession;
import com.gallarex.btbattery.bluetooth.impl.GattUtils;

import app.device.frame.BatteryAdvancedSettings;
import app.device.frame.BatteryCommandEncoder;
import app.device.frame.FrameParser;
import app.device.frame.PrefixedChecksumHandler;

import app.braromex.PeldevikControllerProfile;

import device.PhysicalDevice;
import device.PhysicalDeviceType;

import com.google.common.base.Preconditions;

import app.events.BooleanEvent;
import app.events.IntEvent;
import app.events.ItemEvent;
import app.events.ModelEvent;
import app.events.ProfileEvent;
import app.events.SensorEvent;
import app.events.TimestampEvent;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Optional;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import app.reflect.SignalStrength;
import app.reflect.Temperature;

import no.nordicsemi.android.ble.WaitForValueChangedRequest;

import app.observers.StateMachine;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import app.protocol2.DataEntry;

import app.ble.event.ConfigInProgressEvent;
import app.ble.event.ReportEvent;
import app.ble.event.SignalEvent;
import androidx.core.math.MathUtils;
import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;
import org.reactivestreams.Publisher;
import timber.log.Timber;

public final class PeldevikDevice extends BleSession implements BatteryDevice, CharacteristicUuids, ServiceUuids {
    /**
     * Bounds the waitForNotification request in writeAndNotify; converting milliseconds to
     * milliseconds leaves it at 1600.
     */
    private static final long REQUEST_TIMEOUT_MS = TimeUnit.MILLISECONDS.toMillis(1600L);
    /**
     * Model names accepted by isSupportedModel, compared case-insensitively with the name read in
     * the ReadModel step.
     */
    private static final Collection SUPPORTED_MODELS = ImmutableList.of("triron1206", "triron2206", "xtra_n1206", "xtra_n2206", "xtra1206n", "xtra2206n");
    /**
     * Read by the GATT initialize to decide whether ValidateModel is queued; it is set only by
     * setAutoReconnect while disconnected, and every isSupportedModel call resets it to false.
     */
    private boolean validateModelRequired;
    /**
     * Created in initialize with protocol id 1; it supplies the per-request response parsers and
     * the frame filter that merges notification packets.
     */
    private FrameParser readCommands;
    /**
     * Init steps that have started but have not reported completion; completeInitStep starts a new
     * step only when this set is empty, so at most one step runs at a time.
     */
    private final Set pendingSteps;
    private final PhysicalDevice deviceInfo;
    private PeldevikGattCallback gattCallback;
    /**
     * Set from the ReadModel reply and null before it, which findProfile exposes as an empty
     * Optional.
     */
    private DeviceInfo deviceModel;
    /**
     * Created in initialize with sequence 1; it builds every request frame written to
     * writeCharacteristic.
     */
    private BatteryCommandEncoder writeCommands;
    /**
     * Found by discoverCharacteristics and cleared when services are invalidated; writeAndNotify
     * needs both characteristics set.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Mirror of the device configuration: initialize resets it to a default build, the
     * configuration read fills it, and commands replace or update it after successful writes.
     */
    private SessionConfig profile;
    private BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * Null until the first valid reply, then latched to whether that reply's frame filter was
     * blank; reset to null when services are invalidated.
     */
    private Boolean absentFfFlag;
    /**
     * Holds the configuration-read subscription so that onServicesInvalidated can dispose it
     * mid-run.
     */
    private final CompositeDisposable jobQueue;
    private final boolean manualModeAllowed;
    /**
     * FIFO of init steps not yet started; initialize fills it, and applyDurationLimits can append
     * FixEqualizeAndBoostDuration while the configuration read runs.
     */
    private final Queue initQueue;

    /**
     * Advances initialization. A non-null step is removed from pendingSteps, and completing a step
     * that was not pending throws IllegalStateException. When nothing is pending or queued,
     * onConnected fires and the profile and model are sent. A null step, as passed by
     * onManagerReady, only starts the queue. Example: ReadModel finishes while
     * ReadConfigurationAndProfile is queued, so the latter becomes pending and its reads begin.
     */
    private void completeInitStep(InitStep step) {
        if (step != null) {
            Timber.tag("ble_peldevik").d("[%s] Just completed request: %s", deviceInfo.deviceAddress(), step);
            if (!pendingSteps.remove(step)) {
                throw new IllegalStateException("Completed request without being pending: " + step);
            }
            // The completion events read profile and deviceModel exactly as the steps left them.
            if (pendingSteps.isEmpty() && initQueue.isEmpty()) {
                Timber.tag("ble_peldevik").d("[%s] Initialization is completed", deviceInfo.deviceAddress());
                ((PeldevikCallbacks) callbacks).onConnected(this);
                ((PeldevikCallbacks) callbacks).send(new ProfileEvent(((PeldevikCallbacks) callbacks).getMonitor(), ((PeldevikCallbacks) callbacks).getTimestamp(), profile));
                ((PeldevikCallbacks) callbacks).send(new SensorEvent(((PeldevikCallbacks) callbacks).getMonitor(), ((PeldevikCallbacks) callbacks).getTimestamp(), deviceModel));
            }
        }

        // Keeps the one-step-at-a-time rule: a step still in flight continues the queue itself
        // when it completes.
        if (!pendingSteps.isEmpty()) {
            Timber.tag("ble_peldevik").d("[%s] Initialization request(s) still pending: %s", deviceInfo.deviceAddress(), pendingSteps);
            return;
        }

        // An empty queue here means initialization was already reported above, so there is nothing
        // to start.
        if (initQueue.isEmpty()) {
            return;
        }

        InitStep nextStep = (InitStep) initQueue.remove();
        // The step is marked pending before dispatch so that a step completing synchronously, as
        // validateModel does, finds itself in the set.
        pendingSteps.add(nextStep);
        switch (nextStep) {
            case ReadModel:
                readModel();
                return;
            case ValidateModel:
                validateModel();
                return;
            case ReadConfigurationAndProfile:
                readConfigurationAndProfile();
                return;
            case FixEqualizeAndBoostDuration:
                fixEqualizeAndBoost();
                return;
            case DisableLoadPortOnBoot:
                disableLoadPort();
                return;
        }
        // Reached only by an InitStep constant that has no case above.
        throw new IllegalStateException("Unexpected value: " + nextStep);
    }

    /**
     * Sends a ping and waits for a flag reply without a success callback, so only a failure acts,
     * disconnecting through createErrorHandler. It is enqueued from initialize ahead of every init
     * step.
     */
    private void startModeTimer() {
        writeAndNotify(writeCommands.requestPing(), readCommands.newFlagMessageDefault(), null, createErrorHandler());
    }

    private void storeProfile(SessionConfig profile) {
        this.profile = profile;
    }

    /**
     * Runs the configuration reads in sequence and completes the step on success. A failure is
     * logged and disconnects with Rejected, and onErrorComplete then ends the subscription held in
     * jobQueue quietly. In that case the step stays pending and the queue does not advance.
     */
    private void readConfigurationAndProfile() {
        jobQueue.add(buildReadConfigTasks()
                .doOnComplete(() -> {
                    completeInitStep(InitStep.ReadConfigurationAndProfile);
                })
                .doOnError(error -> {
                    onConfigReadFailed((Throwable) error);
                }).onErrorComplete().subscribe());
    }

    /**
     * The same parser instance passed to writeAndNotify is read in onDeviceInfoRead, after the
     * reply has passed validation.
     */
    private void readModel() {
        byte[] request = writeCommands.requestDeviceInfo();
        FrameParser.StringsMessage responseParser = readCommands.newDateMessage();
        writeAndNotify(request, responseParser, (device) -> {
            onDeviceInfoRead(responseParser, device);
        }, createErrorHandler());
    }

    /**
     * Turns the flag off during setup; a valid alarm-message reply completes the step, and any
     * failure disconnects through onConnectionError.
     */
    private void disableLoadPort() {
        writeAndNotify(writeCommands.setFlag(false), readCommands.newAlarmMessage(), (device) -> {
            onLoadPortDisabled(device);
        }, createErrorHandler());
    }

    /**
     * Evaluated at subscription because buildTimerCommand defers it; errors are logged and then
     * passed on.
     */
    private CompletableSource runTimedRead(long timerOnMs, long timerOffMs) {
        if (!isConnected() || !isReady()) {
            return createNotConnectedTask();
        }

        return buildReadTasks(timerOnMs, timerOffMs)
                .doOnError(error -> {
                    onSetTimerModeFailed((Throwable) error);
                });
    }

    /**
     * Emits each ConnectionType stage before running its writes, so a subscriber can see which
     * stage is in progress; concatMap runs the stages one after another. ConfigInProgress true is
     * sent on subscribe and false in doFinally, which covers success, error and dispose. Without a
     * ready connection the stream fails with NotConnectedException.
     */
    private ObservableSource runInitSteps(SessionConfig newProfile) {
        return (isConnected() && isReady())
                ? Observable.fromArray(BatteryDevice.ConnectionType.values())
                    .concatMap(stage -> runStepTask(newProfile, (BatteryDevice.ConnectionType) stage))
                    .doOnError(error -> {
                        onSetProfileFailed((Throwable) error);
                    })
                    .doOnSubscribe(disposable -> {
                        sendPendingRequest((Disposable) disposable);
                    })
                    .doFinally(() -> {
                        sendReadRequestFalse();
                    })
                : createNotConnectedTask().toObservable();
    }

    /**
     * Converts the profile into the device's advanced-settings record and writes it, with retries
     * on timeout.
     */
    private CompletableSource writeSettingsFromProfile(SessionConfig newProfile) {
        BatteryAdvancedSettings batterySettings = BatteryAdvancedSettings.fromConfig(newProfile);
        return sendAndHandle(writeCommands.setAdvancedSettings(batterySettings), readCommands.newResetMessage());
    }

    /**
     * Emits the stage value first, then the stage's Completable, so the Observable completes only
     * after that stage's writes.
     */
    private ObservableSource runStepTask(SessionConfig newProfile, BatteryDevice.ConnectionType step) {
        return Observable.just(step).concatWith(buildStepTask(step, newProfile));
    }

    /**
     * The BooleanEvent with the requested state is sent only after both writes are acknowledged;
     * on error the failure is logged and passed on.
     */
    private CompletableSource setLoadPort(boolean on) {
        if (isConnected() && isReady()) {
            return writeLoadPortState(on)
                    .doOnComplete(() -> {
                        sendLoadPortState(on);
                    })
                    .doOnError(error -> {
                        onLoadPortFailed(on, (Throwable) error);
                    });
        }
        return createNotConnectedTask();
    }

    /**
     * Only Communication has writes; any other stage throws, and that ends runInitSteps' stream
     * with the error. The two doOnComplete hooks run in declaration order, so the profile is
     * stored before sendUpdatedProfile publishes it. Because the write set is deferred, the
     * battery type is examined at subscription.
     */
    private Completable buildStepTask(BatteryDevice.ConnectionType step, SessionConfig newProfile) {
        if (step == BatteryDevice.ConnectionType.Communication) {
            return Completable.defer(() -> buildCommunicationTasks(newProfile))
                    .doOnComplete(() -> {
                        storeProfile(newProfile);
                    })
                    .doOnComplete(() -> {
                        sendUpdatedProfile();
                    });
        }
        throw new IllegalStateException("Unexpected value: " + step);
    }

    private void onSetTimerModeFailed(Throwable error) {
        Timber.tag("ble_peldevik").e("[%s] Failed to set timer mode: %s", deviceInfo.deviceAddress(), error.getMessage());
    }

    /**
     * Marks a configuration write as in progress; runInitSteps pairs it with sendReadRequestFalse.
     */
    private void sendPendingRequest(Disposable disposable) {
        ((PeldevikCallbacks) callbacks).send(new ConfigInProgressEvent(((PeldevikCallbacks) callbacks).getMonitor(), ((PeldevikCallbacks) callbacks).getTimestamp(), true));
    }

    /**
     * Reads the device time window and copies its start and end into the profile's timer-on and
     * timer-off values.
     */
    private CompletableSource readTimerSettings() {
        byte[] request = writeCommands.requestTimeWindow();
        FrameParser.TimeRangeMessage responseParser = readCommands.newCalibrationMessage();
        return sendAndHandle(request, responseParser)
                .doOnComplete(() -> {
                    applyTimerRecord(responseParser);
                });
    }

    private void applyTimerRecord(FrameParser.TimeRangeMessage data) {
        setTimers(data.getStartTime(), data.getEndTime());
    }

    /**
     * concat runs these reads strictly in order, and each is deferred so its request is built only
     * after the previous read completes. The charge-mode read must come before the settings read,
     * because applyProfileFromReading resolves the voltage multiplier from the battery voltage it
     * stored. The duration read runs last and may queue FixEqualizeAndBoostDuration.
     */
    private Completable buildReadConfigTasks() {
        Collection requests = new ArrayList<>();
        requests.add(Completable.defer(() -> readSensorRecord()));
        requests.add(Completable.defer(() -> readSettingsRecord()));
        requests.add(Completable.defer(() -> readModeRecord()));
        requests.add(Completable.defer(() -> readTimerRecord()));
        requests.add(Completable.defer(() -> readTimerSettings()));
        requests.add(Completable.defer(() -> readDurationRecord()));
        return Completable.concat(requests);
    }

    private void onSetProfileFailed(Throwable error) {
        Timber.tag("ble_peldevik").e("[%s] Failed to set profile: %s", deviceInfo.deviceAddress(), error.getMessage());
    }

    /**
     * Battery type 0 selects the write set that begins with the temperature limits. Any other type
     * selects the set that begins by sending the type through setCapacity.
     */
    private CompletableSource buildCommunicationTasks(SessionConfig newProfile) {
        return (newProfile.getBatteryType() == 0) ? buildLevelTasks(newProfile) : buildUpdateTasks(newProfile);
    }

    /**
     * Uses sendCommandChain, so a timeout here is not retried, unlike the configuration reads.
     */
    private Completable readLevelRecord() {
        byte[] request = writeCommands.requestHistory();
        FrameParser.ZoneMessage responseParser = readCommands.newSensorMessage();
        return sendCommandChain(request, responseParser)
                .doOnComplete(() -> {
                    applyLevelRecord(responseParser);
                });
    }

    /**
     * Publishes the low and high values as two ModelEvents in one sendAll call, sharing the same
     * entry and timestamp.
     */
    private void applyLevelRecord(FrameParser.ZoneMessage data) {
        DataEntry entry = ((PeldevikCallbacks) callbacks).getMonitor();
        long now = ((PeldevikCallbacks) callbacks).getTimestamp();
        ((PeldevikCallbacks) callbacks).sendAll(
                new ModelEvent(entry, now, data.getLow(), 2),
                new ModelEvent(entry, now, data.getHigh(), 0)
        );
    }

    /**
     * mergeArray subscribes to the three reads at once, so their requests are enqueued back to
     * back in the manager's queue. The merge completes when all three succeed, or fails when one
     * fails. The RSSI read starts only after that; its value is published as a SignalEvent and
     * then dropped.
     */
    private CompletableSource readRuntimeData() {
        return (isConnected() && isReady())
                ? Completable.mergeArray(readCalibrationCommands(), readLevelRecord(), readBoostRecord())
                .andThen(readSignalStrength().ignoreElement())
                : createNotConnectedTask();
    }

    /**
     * Wraps the callback-based RSSI read in a Single and publishes the result before it reaches
     * the subscriber.
     */
    private Single readSignalStrength() {
        return Single.create(emitter -> subscribeAndWrite(emitter))
                .doOnSuccess(signal -> sendSignalStrength((SignalStrength) signal));
    }

    @Override
    public Single readSettings() {
        return Single.defer(() -> readProfile());
    }

    /**
     * Requests the counter record and turns it into an EnergyStatistic, which is published as an
     * ItemEvent before it reaches the subscriber; timeouts here are not retried.
     */
    private SingleSource readProfile() {
        if (!isConnected() || !isReady()) {
            return createNotConnectedSingle();
        }

        byte[] request = writeCommands.requestLog();
        FrameParser.CounterMessage responseParser = readCommands.newRangeMessage();
        return sendCommandChain(request, responseParser)
                .toSingle(() -> buildSetTimeRecord(responseParser))
                .doOnSuccess(data -> {
                    sendTimeRecord((EnergyStatistic) data);
                });
    }

    private void sendTimeRecord(EnergyStatistic parsed) {
        ((PeldevikCallbacks) callbacks).send(new ItemEvent(((PeldevikCallbacks) callbacks).getMonitor(), ((PeldevikCallbacks) callbacks).getTimestamp(), parsed));
    }

    /**
     * Each parser total fills exactly one statistic field; the timestamp comes from the phone
     * clock at mapping time, not from the device.
     */
    private static EnergyStatistic buildSetTimeRecord(FrameParser.CounterMessage data) {
        return EnergyStatistic.builder()
                .timestamp(System.currentTimeMillis())
                .consumedDayEnergy(data.totalX)
                .consumedMonthEnergy(data.totalY)
                .consumedTotalEnergy(data.totalA)
                .consumedYearEnergy(data.totalZ)
                .generatedDayEnergy(data.totalB)
                .generatedMonthEnergy(data.totalC)
                .generatedTotalEnergy(data.totalE)
                .generatedYearEnergy(data.totalD)
                .build();
    }

    private void sendStopRequest() {
        ((PeldevikCallbacks) callbacks).send(new ConfigInProgressEvent(((PeldevikCallbacks) callbacks).getMonitor(), ((PeldevikCallbacks) callbacks).getTimestamp(), false));
    }

    /**
     * Reads the details record; its level and mode are forwarded as events once the reply has been
     * validated.
     */
    private Completable readCalibrationCommands() {
        byte[] request = writeCommands.requestDetails();
        FrameParser.StateMessage responseParser = readCommands.newVersionMessage();
        return sendCommandChain(request, responseParser)
                .doOnComplete(() -> {
                    applyCalibrationRecord(responseParser);
                });
    }

    /**
     * Any non-zero level is published as true.
     */
    private void applyCalibrationRecord(FrameParser.StateMessage data) {
        DataEntry entry = ((PeldevikCallbacks) callbacks).getMonitor();
        long now = ((PeldevikCallbacks) callbacks).getTimestamp();
        ((PeldevikCallbacks) callbacks).sendAll(
                new BooleanEvent(entry, now, data.getLevel() != 0),
                new IntEvent(entry, now, data.getMode())
        );
    }

    /**
     * Reads the summary record and publishes its position and first temperature.
     */
    private Completable readBoostRecord() {
        byte[] request = writeCommands.requestSummary();
        FrameParser.RangeMessage responseParser = readCommands.newSerialMessage();
        return sendCommandChain(request, responseParser)
                .doOnComplete(() -> {
                    applyBoostRecord(responseParser);
                });
    }

    private void applyBoostRecord(FrameParser.RangeMessage data) {
        DataEntry entry = ((PeldevikCallbacks) callbacks).getMonitor();
        long now = ((PeldevikCallbacks) callbacks).getTimestamp();
        ((PeldevikCallbacks) callbacks).sendAll(
                new ModelEvent(entry, now, data.getPosition(), 1),
                new ReportEvent(entry, now, data.getFirstTemperature())
        );
    }

    /**
     * Rebuilds the profile so that only the two timer values change.
     */
    private void setTimers(long timeH, long timeL) {
        profile = profile.toBuilder()
                .setTimerOn(timeH)
                .setTimerOff(timeL)
                .build();
    }

    /**
     * Any configuration-read error ends the session with Rejected, including a
     * VoltageMultiplierException raised while the settings are folded in.
     */
    private void onConfigReadFailed(Throwable error) {
        Timber.tag("ble_peldevik").e("[%s] Reading configuration is failed: %s", deviceInfo.deviceAddress(), error.getMessage());
        disconnectWithReason(ConnectionFailure.Rejected);
    }

    /**
     * Rebuilds both the nested controller profile and the outer profile, so that only the two
     * durations change.
     */
    private void setBoostAndEqualize(int equalize, int boost) {
        profile = profile.toBuilder()
                .setControllerProfile(profile.getControllerProfile().toBuilder()
                        .setEqualizeDuration(equalize)
                        .setBoostDurationTime(boost)
                        .build())
                .build();
    }

    /**
     * A synchronous step: a supported model completes it at once. Otherwise the session
     * disconnects with UnsupportedModel and the step stays pending.
     */
    private void validateModel() {
        if (isSupportedModel(deviceModel)) {
            completeInitStep(InitStep.ValidateModel);
        } else {
            disconnectWithReason(ConnectionFailure.UnsupportedModel);
        }
    }

    /**
     * Code -5, the same code createWriteError turns into a TimeoutException, maps to Timeout.
     * Every other code maps to Rejected, including the -6 that checkCharacteristicData reports for
     * rejected frames.
     */
    private void onConnectionError(BluetoothDevice device, int errorCode) {
        disconnectWithReason(errorCode == -5 ? ConnectionFailure.Timeout : ConnectionFailure.Rejected);
    }

    /**
     * Writes state 3, then the time window; concat sends the window only after the state write is
     * acknowledged, and both writes retry on timeout.
     */
    private Completable buildReadTasks(long timerOnMs, long timerOffMs) {
        Collection requests = Lists.newArrayList();
        requests.add(Completable.defer(() -> readStatusThree()));
        requests.add(Completable.defer(() -> writeTimerAndLevel(timerOnMs, timerOffMs)));
        return Completable.concat(requests);
    }

    private CompletableSource readStatusThree() {
        return sendAndHandle(writeCommands.setState(3), readCommands.newPeakMessage());
    }

    private CompletableSource writeTimerAndLevel(long timerOnMs, long timerOffMs) {
        return sendAndHandle(writeCommands.buildTimeWindow(timerOnMs, timerOffMs), readCommands.newMaxMessage());
    }

    /**
     * Five writes run in order: type through setCapacity, charge mode from batteryVoltage,
     * duration limits, advanced settings, and type again through setMode.
     */
    private Completable buildUpdateTasks(SessionConfig newProfile) {
        PeldevikControllerProfile controllerProfile = newProfile.getControllerProfile();
        Collection requests = Lists.newArrayList();
        requests.add(Completable.defer(() -> writeVoltageFromProfile(newProfile)));
        requests.add(Completable.defer(() -> writeLevelFromProfile(newProfile)));
        requests.add(Completable.defer(() -> writeBatteryLevel(controllerProfile)));
        requests.add(Completable.defer(() -> writeBatteryCapacityFromProfile(newProfile)));
        requests.add(Completable.defer(() -> writeTemperatureFromProfile(newProfile)));
        return Completable.concat(requests);
    }

    /**
     * Sends boost and equalize durations through setLimits; a null equalize duration is sent as 0.
     */
    private Completable writeBatteryCapacity(PeldevikControllerProfile controllerProfile) {
        int t = controllerProfile.getEqualizeDuration() != null ? controllerProfile.getEqualizeDuration().intValue() : 0;
        return sendAndHandle(writeCommands.setLimits(controllerProfile.getBoostDurationTime(), t), readCommands.newLowAlarmMessage());
    }

    private void onEqualizeFixed(BluetoothDevice device) {
        completeInitStep(InitStep.FixEqualizeAndBoostDuration);
    }

    private void sendReadRequestFalse() {
        ((PeldevikCallbacks) callbacks).send(new ConfigInProgressEvent(((PeldevikCallbacks) callbacks).getMonitor(), ((PeldevikCallbacks) callbacks).getTimestamp(), false));
    }

    /**
     * Resets the state to 0 before switching the load port, and concat keeps that order.
     */
    private Completable writeLoadPortState(boolean on) {
        Collection requests = Lists.newArrayList();
        requests.add(Completable.defer(() -> writeLoadModeReset()));
        requests.add(Completable.defer(() -> writeLoadSwitch(on)));
        return Completable.concat(requests);
    }

    private CompletableSource writeLoadModeReset() {
        return sendAndHandle(writeCommands.setState(0), readCommands.newPeakMessage());
    }

    private CompletableSource writeLoadSwitch(boolean on) {
        return sendAndHandle(writeCommands.setLoadSwitch(on), readCommands.newDefaultShortMessage());
    }

    /**
     * Reads the stored equalize and boost durations; applyDurationLimits checks them after a valid
     * reply.
     */
    private CompletableSource readDurationRecord() {
        byte[] request = writeCommands.requestLimits();
        FrameParser.IntPairMessage responseParser = readCommands.newStatusMessage();
        return sendAndHandle(request, responseParser)
                .doOnComplete(() -> {
                    applyDurationLimits(responseParser);
                });
    }

    // Out-of-range durations are clamped or reset and queued to be written back to the device.
    private void applyDurationLimits(FrameParser.IntPairMessage data) {
        boolean fix = false;
        if (data.getSecondValue() < 0 || data.getSecondValue() > 180) {
            Timber.tag("ble_peldevik").w(
                    "[%s] WARNING: invalid boost duration: %d in data: %s",
                    deviceInfo.deviceAddress(),
                    data.getSecondValue(),
                    data.getRawData()
            );
        }
        if (data.getFirstValue() < 0 || data.getFirstValue() > 180) {
            Timber.tag("ble_peldevik").w(
                    "[%s] WARNING: invalid equalize duration: %d in data: %s",
                    deviceInfo.deviceAddress(),
                    data.getFirstValue(),
                    data.getRawData()
            );
        }

        // Boost is clamped to 10..180, so 5 becomes 10 and 200 becomes 180, and either change
        // requires a rewrite. The warning above covers only values below 0 or above 180, so 5 is
        // clamped without a log.
        int boost = MathUtils.clamp(data.getSecondValue(), 10, 180);

        if (boost != data.getSecondValue()) {
            fix = true;
        }

        // Equalize is not clamped: a value outside 0..180, such as 250, is replaced by 0, while 0
        // itself is accepted.
        int equalize = 0;
        if (data.getFirstValue() >= 0 && data.getFirstValue() <= 180) {
            equalize = data.getFirstValue();
        } else {
            fix = true;
        }

        // Appended behind whatever is still queued; during the configuration read that puts it
        // after DisableLoadPortOnBoot, so it runs last.
        if (fix) {
            initQueue.add(InitStep.FixEqualizeAndBoostDuration);
        }

        // Stored even when nothing changed, because fixEqualizeAndBoost later writes these values
        // from the profile.
        setBoostAndEqualize(equalize, boost);
    }

    /**
     * The charge-mode value is stored as batteryVoltage, which resolveVoltageMultiplier reads when
     * the settings record arrives next.
     */
    private CompletableSource readSensorRecord() {
        byte[] request = writeCommands.requestChargeMode();
        FrameParser.ShortAliasMessage responseParser = readCommands.newPowerMessage();
        return sendAndHandle(request, responseParser)
                .doOnComplete(() -> {
                    applySensorRecord(responseParser);
                });
    }

    private void applySensorRecord(FrameParser.ShortAliasMessage data) {
        setWorkMode(data.getValue());
    }

    /**
     * Rebuilds the profile with the raw charge-mode value as its battery voltage;
     * applyProfileFromReading later replaces it with the resolved multiplier.
     */
    private void setWorkMode(int mode) {
        profile = profile.toBuilder()
                .setBatteryVoltage(mode)
                .build();
    }

    private void sendProfileWrite() {
        ((PeldevikCallbacks) callbacks).send(new ProfileEvent(((PeldevikCallbacks) callbacks).getMonitor(), ((PeldevikCallbacks) callbacks).getTimestamp(), profile));
    }

    private void sendUpdatedProfile() {
        ((PeldevikCallbacks) callbacks).send(new ProfileEvent(((PeldevikCallbacks) callbacks).getMonitor(), ((PeldevikCallbacks) callbacks).getTimestamp(), profile));
    }

    private void onLoadPortFailed(boolean on, Throwable error) {
        Timber.tag("ble_peldevik").e("[%s] Failed to change load port (%b): %s", deviceInfo.deviceAddress(), on, error.getMessage());
    }

    /**
     * Reuses the Single form so that the NotConnectedException is created at subscription.
     */
    private Completable createNotConnectedTask() {
        return createNotConnectedSingle().ignoreElement();
    }

    /**
     * Writes the durations that applyDurationLimits stored; a valid low-alarm reply completes the
     * step, and any failure disconnects.
     */
    private void fixEqualizeAndBoost() {
        PeldevikControllerProfile controllerProfile = profile.getControllerProfile();
        int equalizeS;
        int boostS = controllerProfile.getBoostDurationTime();
        equalizeS = controllerProfile.getEqualizeDuration() != null ? controllerProfile.getEqualizeDuration().intValue() : 0;
        writeAndNotify(writeCommands.setLimits(boostS, equalizeS), readCommands.newLowAlarmMessage(), (device) -> {
            onEqualizeFixed(device);
        }, createErrorHandler());
    }

    /**
     * Sets load mode 0 on the current profile after readLoadPort's state-0 write has been
     * acknowledged.
     */
    private void applyDefaultMode() {
        profile.setLoadMode(0);
    }

    /**
     * Sends the battery type through setCapacity and expects a status-flag reply.
     */
    private CompletableSource writeVoltageFromProfile(SessionConfig newProfile) {
        return sendAndHandle(writeCommands.setCapacity(newProfile.getBatteryType()), readCommands.newStatusFlagMessage());
    }

    private CompletableSource writeLevelFromProfile(SessionConfig newProfile) {
        return sendAndHandle(writeCommands.setChargeMode(newProfile.getBatteryVoltage()), readCommands.newLimitMessage());
    }

    private void sendReadRequestTrue(Disposable disposable) {
        ((PeldevikCallbacks) callbacks).send(new ConfigInProgressEvent(((PeldevikCallbacks) callbacks).getMonitor(), ((PeldevikCallbacks) callbacks).getTimestamp(), true));
    }

    /**
     * Turns a failure code into the emitter's error. -5 becomes a TimeoutException, which
     * sendAndHandle retries. -6, the code checkCharacteristicData reports for rejected frames,
     * becomes InvalidResponseException with the raw data and also drops the session. Any other
     * code becomes an IOException whose message holds the address and the code.
     */
    private void createWriteError(CompletableEmitter emitter, PrefixedChecksumHandler responseParser, BluetoothDevice device, int errorCode) {
        Exception error;
        if (errorCode == -5) {
            error = new TimeoutException(String.format(Locale.ROOT, "[%s] Timed out", device.getAddress()));
        } else if (errorCode == -6) {
            // Returns right after signalling, so the emitter receives only one terminal event.
            emitter.onError(new InvalidResponseException(device, responseParser.getRawData()));
            disconnectSession();
            return;
        } else {
            error = new IOException(String.format(Locale.ROOT, "[%s] Failed: %d", device.getAddress(), errorCode));
        }

        emitter.onError(error);
    }

    /**
     * Delegates to writeBatteryCapacity, so the update path writes the same limits frame as the
     * level path.
     */
    private CompletableSource writeBatteryLevel(final PeldevikControllerProfile controllerProfile) {
        return writeBatteryCapacity(controllerProfile);
    }

    private void sendReadRequestFalseAgain() {
        ((PeldevikCallbacks) callbacks).send(new ConfigInProgressEvent(((PeldevikCallbacks) callbacks).getMonitor(), ((PeldevikCallbacks) callbacks).getTimestamp(), false));
    }

    private void sendProfileWriteAgain() {
        ((PeldevikCallbacks) callbacks).send(new ProfileEvent(((PeldevikCallbacks) callbacks).getMonitor(), ((PeldevikCallbacks) callbacks).getTimestamp(), profile));
    }

    /**
     * Writes the same advanced-settings frame as writeSettingsFromProfile, here as part of the
     * update path.
     */
    private CompletableSource writeBatteryCapacityFromProfile(SessionConfig newProfile) {
        return sendAndHandle(
                writeCommands.setAdvancedSettings(BatteryAdvancedSettings.fromConfig(newProfile)),
                readCommands.newResetMessage()
        );
    }

    /**
     * Sends the battery type through setMode and expects a high-alarm reply; writeTypeFromProfile
     * sends the identical frame for the level path.
     */
    private CompletableSource writeTemperatureFromProfile(SessionConfig newProfile) {
        return sendAndHandle(writeCommands.setMode(newProfile.getBatteryType()), readCommands.newHighAlarmMessage());
    }

    private CompletableSource writeTypeFromProfile(SessionConfig newProfile) {
        return sendAndHandle(writeCommands.setMode(newProfile.getBatteryType()), readCommands.newHighAlarmMessage());
    }

    /**
     * Each subscription performs a new write, which is what lets retryWhen in sendAndHandle resend
     * the request; the same parser object is reused across attempts.
     */
    private Completable sendCommandChain(byte[] request, PrefixedChecksumHandler responseParser) {
        return Completable.create((emitter) -> {
            writeWithCallbacks(request, responseParser, emitter);
        });
    }

    /**
     * Connects the manager callbacks to the emitter: a validated reply completes it, and any
     * failure code is translated by createWriteError.
     */
    private void writeWithCallbacks(byte[] request, PrefixedChecksumHandler responseParser, CompletableEmitter emitter) {
        writeAndNotify(request, responseParser, createSuccessCallback(emitter, responseParser), createFailureHandler(emitter, responseParser));
    }

    // Writes the request and waits for the matching notification on the notify characteristic.
    private void writeAndNotify(byte[] request, PrefixedChecksumHandler responseParser, SuccessCallback callback, FailCallback failureCallback) {
        // A new filter for each request merges notification packets into one frame;
        // checkCharacteristicData inspects it again afterwards.
        FrameParser.FrameFilter filter = readCommands.newFilter();
        // The write is the trigger of the wait, so listening starts before the write goes out.
        // split lets a request larger than one packet be sent in pieces, timeout bounds the whole
        // wait, and the merged frame is handed to responseParser.
        WaitForValueChangedRequest invoke = waitForNotification(notifyCharacteristic)
                .trigger(writeCharacteristic(writeCharacteristic, request)
                        .fail((device, errorCode) -> {
                            onWriteError(device, errorCode);
                        })
                        .split())
                .timeout(REQUEST_TIMEOUT_MS)
                .merge(filter)
                .with(responseParser);
        // Wait failures, including the timeout, go to the caller's handler; write failures also
        // reach onWriteError.
        if (failureCallback != null) invoke.fail(failureCallback);
        invoke
                .done((device) -> {
                    // done fires for any received frame; validity is judged only here, so a bad
                    // frame still reaches done and is turned into a failure.
                    checkCharacteristicData(responseParser, filter, failureCallback, callback, device);
                });
        // enqueue places the request behind earlier ones in the manager's queue, so requests
        // issued in order run in order.
        invoke.enqueue();
    }

    /**
     * Only a write timeout acts here: once the manager is ready the session is dropped, and during
     * setup the connection fails with Timeout. Other codes are ignored.
     */
    private void onWriteError(BluetoothDevice device, int errorCode) {
        if (errorCode == -5) {
            if (isReady()) {
                disconnectSession();
            } else {
                disconnectWithReason(ConnectionFailure.Timeout);
            }
        }
    }

    // The first valid response decides whether later frames are expected to carry the FF marker.
    private void checkCharacteristicData(PrefixedChecksumHandler responseParser, FrameParser.FrameFilter filter, FailCallback failureCallback, SuccessCallback callback, BluetoothDevice device) {
        // The flag is latched only on a valid reply, so an invalid early frame does not set the
        // expectation.
        if (absentFfFlag == null && responseParser.isValid()) {
            absentFfFlag = filter.isBlank();
        }

        // Example: the first valid reply had a blank filter, so the flag is true; a later reply
        // with a non-blank filter fails with -6 even when the parser accepts it.
        if (absentFfFlag != null && absentFfFlag && !filter.isBlank()) {
            Timber.tag("ble_peldevik").e("[%s] WARNING: absent FFs", device.getAddress());
            if (failureCallback != null) failureCallback.onRequestFailed(device, -6);
        } else if (!responseParser.isValid()) {
            Timber.tag("ble_peldevik").e("[%s] WARNING: invalid data: %s", device.getAddress(), responseParser.getRawData());
            if (failureCallback != null) failureCallback.onRequestFailed(device, -6);
        } else {
            // Success is reported only when the frame passes both checks, which is why handleAck
            // treats invalid data as unreachable.
            if (callback != null) callback.onRequestCompleted(device);
        }
    }

    /**
     * Resets validateModelRequired, so ValidateModel is queued again only after another
     * setAutoReconnect call. An empty model list would accept any model; otherwise the name must
     * match one entry, ignoring case.
     */
    private boolean isSupportedModel(DeviceInfo model) {
        validateModelRequired = false;

        if (SUPPORTED_MODELS.isEmpty()) {
            return true;
        }

        String modelName = model.getName();

        return SUPPORTED_MODELS.stream().anyMatch((Predicate<String>) supported -> modelName.equalsIgnoreCase(supported));
    }

    /**
     * Completes the emitter for a valid reply; an invalid one throws IllegalStateException.
     */
    private static void handleAck(PrefixedChecksumHandler responseParser, CompletableEmitter emitter, BluetoothDevice device) {
        if (responseParser.isValid()) {
            emitter.onComplete();
        } else {
            throw new IllegalStateException("WARNING: Unreachable, but invalid data: " + responseParser.getRawData());
        }
    }

    /**
     * Turns a failed RSSI read into an IOException that carries the address and the code.
     */
    private static void onWriteFailure(SingleEmitter emitter, BluetoothDevice device, int errorCode) {
        emitter.onError(new IOException(String.format(Locale.ROOT, "[%s] Failed: %d", device.getAddress(), errorCode)));
    }

    private void sendLoadPortState(boolean on) {
        ((PeldevikCallbacks) callbacks).send(new BooleanEvent(((PeldevikCallbacks) callbacks).getMonitor(), ((PeldevikCallbacks) callbacks).getTimestamp(), on));
    }

    /**
     * Reads the thresholds record; its temperature is stored in the controller profile as the
     * lithium minimum charge temperature.
     */
    private CompletableSource readTimerRecord() {
        byte[] request = writeCommands.requestThresholds();
        FrameParser.TemperatureMessage responseParser = readCommands.newInfoMessage();
        return sendAndHandle(request, responseParser)
                .doOnComplete(() -> {
                    applyTemperatureRecord(responseParser);
                });
    }

    private void applyTemperatureRecord(FrameParser.TemperatureMessage data) {
        Temperature mainTemp = data.getTemperature();
        setTemperature(mainTemp);
    }

    private void setTemperature(Temperature temperature) {
        profile = profile.toBuilder()
                .setControllerProfile(profile.getControllerProfile().toBuilder()
                        .setLithiumMinimumTempChargeCutOffVoltage(temperature)
                        .build())
                .build();
    }

    private void sendTimeSync(Long timeMs) {
        ((PeldevikCallbacks) callbacks).send(new TimestampEvent(((PeldevikCallbacks) callbacks).getMonitor(), ((PeldevikCallbacks) callbacks).getTimestamp(), timeMs));
    }

    private void sendRequestAcknowledge() {
        ((PeldevikCallbacks) callbacks).send(new ConfigInProgressEvent(((PeldevikCallbacks) callbacks).getMonitor(), ((PeldevikCallbacks) callbacks).getTimestamp(), false));
    }

    /**
     * Writes the phone's current local time as the device clock and, after the acknowledgement,
     * emits the phone time in milliseconds and publishes it. Timeouts are not retried, and errors
     * are logged and passed on.
     */
    private SingleSource syncTimeFromDevice() {
        return (isConnected() && isReady())
                ? sendCommandChain(writeCommands.setClock(Calendar.getInstance()), readCommands.newMinMessage())
                .toSingle(System::currentTimeMillis)
                .doOnSuccess(timeMs -> {
                    sendTimeSync((Long) timeMs);
                })
                .doOnError(error -> {
                    onTimeSyncFailed((Throwable) error);
                })
                : createNotConnectedSingle();
    }

    private void onTimeSyncFailed(Throwable error) {
        Timber.tag("ble_peldevik").e("[%s] Failed to sync local date/time: %s", deviceInfo.deviceAddress(), error.getMessage());
    }

    private void onSetManualModeFailed(Throwable error) {
        Timber.tag("ble_peldevik").e("[%s] Failed to set manual mode: %s", deviceInfo.deviceAddress(), error.getMessage());
    }

    /**
     * Stores the state record's value as the profile's load mode.
     */
    private void applyModeRecord(FrameParser.ShortMessage data) {
        int mode = data.getValue();
        setProfileCode(mode);
    }

    private void setProfileCode(int code) {
        profile = profile.toBuilder()
                .setLoadMode(code)
                .build();
    }

    /**
     * Reads the device's advanced settings, which applyProfileFromReading converts using the
     * battery voltage stored by the preceding charge-mode read.
     */
    private CompletableSource readSettingsRecord() {
        byte[] request = writeCommands.requestParameters();
        FrameParser.ConfigMessage responseParser = readCommands.newModeMessage();
        return sendAndHandle(request, responseParser)
                .doOnComplete(() -> {
                    applyLevelReadingStep(responseParser);
                });
    }

    private void applyLevelReadingStep(FrameParser.ConfigMessage data) {
        applyProfileFromReading(data.getConfig());
    }

    // Voltages reported by the device are scaled by the system voltage multiplier.
    private void applyProfileFromReading(BatteryAdvancedSettings settings) {
        // The voltage stored by the earlier charge-mode read decides whether the multiplier is
        // taken as given or detected from these settings.
        int multiplier = resolveVoltageMultiplier(profile.getBatteryVoltage(), settings);
        // Only 1 and 2 pass: a 0 from failed detection or a 3 from detectVoltageMultiplier throws
        // VoltageMultiplierException, which fails the configuration read.
        if (multiplier < 1 || multiplier > 2) {
            throw new VoltageMultiplierException("Detected voltage multiplier: " + multiplier);
        }
        // Example: with multiplier 2, a low disconnect voltage of 22200 is stored as 11100.
        // batteryVoltage is overwritten with the multiplier itself, and the temperature
        // compensation coefficient is stored with its sign inverted.
        profile = profile.toBuilder()
                .setBatteryType(settings.getBatteryType())
                .setBatteryVoltage(multiplier)
                .setBatteryCapacity(settings.getBatteryCapacity())
                .setLoadPortCutoffVoltage(settings.getLowDisconnectVoltage() / multiplier)
                .setLoadPortRestoreVoltage(settings.getLowReconnectVoltage() / multiplier)
                .setControllerProfile(profile.getControllerProfile().toBuilder()
                        .setChargeCompensationInclinationVoltage(-settings.getTemperatureCompensationCoefficient())
                        .setMaxLimitChargeCompensationVoltage(settings.getChargingLimitVoltage() / multiplier)
                        .setOverVoltageCutOffVoltage(settings.getOverDisconnectVoltage() / multiplier)
                        .setOverVoltageCutOffChargeRestartVoltage(settings.getOverReconnectVoltage() / multiplier)
                        .setEqualizeDesulphationVoltage(settings.getEqualizeChargingVoltage() / multiplier)
                        .setBoostChargeVoltage(settings.getBoostChargingVoltage() / multiplier)
                        .setFloatChargeVoltage(settings.getFloatChargingVoltage() / multiplier)
                        .setBoostChargeRestartVoltage(settings.getBoostReconnectChargingVoltage() / multiplier)
                        .setLowVoltageReconnect(settings.getLowReconnectVoltage() / multiplier)
                        .setLowVoltageDisconnect(settings.getLowDisconnectVoltage() / multiplier)
                        .setUnderVoltageWarningIndicatorResetVoltage(settings.getUnderWarningReconnectVoltage() / multiplier)
                        .setUnderVoltageWarningIndicatorOnVoltage(settings.getUnderWarningVoltage() / multiplier)
                        .setMinLimitChargeCompensationVoltage(settings.getDischargingLimitVoltage() / multiplier)
                        .build())
                .build();
    }

    private CompletableSource readModeRecord() {
        byte[] request = writeCommands.requestState();
        FrameParser.ShortMessage responseParser = readCommands.newLevelMessage();
        return sendAndHandle(request, responseParser)
                .doOnComplete(() -> {
                    applyModeRecord(responseParser);
                });
    }

    /**
     * Picks the smallest multiplier from 1 to 3 for which the charging limit is at most multiplier
     * times 16000, then returns 0 if the discharging limit is below multiplier times 10000.
     * Example: charging 28800 and discharging 21000 fail at 1 (28800 > 16000) and pass at 2 (28800
     * ≤ 32000, 21000 ≥ 20000), giving 2. A charging limit above 48000 gives 0.
     */
    private int detectVoltageMultiplier(BatteryAdvancedSettings batteryData) {
        for (int multiplier = 1; multiplier <= 3; ++multiplier) {
            if (batteryData.getChargingLimitVoltage() > multiplier * 16000) {
                continue;
            }
            return batteryData.getDischargingLimitVoltage() < multiplier * 10000 ? 0 : multiplier;
        }
        return 0;
    }

    /**
     * Forwards to PeldevikCallbacks; stop passes null to detach the delegate.
     */
    @Override
    public void setCallback(SessionCallbacks fn) {
        ((PeldevikCallbacks) callbacks).setDelegate(fn);
    }

    @Override
    public SessionConfig getConfiguration() {
        return profile;
    }

    /**
     * Drops the GATT callback after closing, so getGattCallback builds a new one for the next
     * connection.
     */
    @Override
    public void close() {
        super.close();
        gattCallback = null;
    }

    /**
     * Five writes run in order: start temperature, charge mode, duration limits, advanced
     * settings, and type through setMode.
     */
    private Completable buildLevelTasks(SessionConfig newProfile) {
        PeldevikControllerProfile controllerProfile = newProfile.getControllerProfile();
        Collection requests = Lists.newArrayList();
        requests.add(Completable.defer(() -> writeStartTemperature(controllerProfile)));
        requests.add(Completable.defer(() -> writeVoltage(newProfile)));
        requests.add(Completable.defer(() -> writeCapacity(controllerProfile)));
        requests.add(Completable.defer(() -> writeSettingsFromProfile(newProfile)));
        requests.add(Completable.defer(() -> writeTypeFromProfile(newProfile)));
        return Completable.concat(requests);
    }

    /**
     * retryWhen routes errors to retryOnTimeout; a TimeoutException resubscribes to
     * sendCommandChain, which writes the request again, and any other error ends the Completable.
     */
    private Completable sendAndHandle(byte[] request, PrefixedChecksumHandler responseParser) {
        return sendCommandChain(request, responseParser).retryWhen(source -> retryOnTimeout((Flowable) source));
    }

    /**
     * A missing minimum temperature is sent as -35 °C, and the same value fills both limit
     * arguments.
     */
    private CompletableSource writeStartTemperature(final PeldevikControllerProfile controllerProfile) {
        Temperature mainTemp = controllerProfile.getLithiumMinimumTempChargeCutOffVoltage();
        if (mainTemp == null) {
            mainTemp = Temperature.fromCelsius(-35.0f);
        }
        return sendAndHandle(writeCommands.setTemperatureLimits(mainTemp, mainTemp), readCommands.newTrendMessage());
    }

    /**
     * Writes state 0 without timeout retries and logs a failure before passing it on.
     */
    private CompletableSource readLoadPort() {
        return (isConnected() && isReady())
                ? sendCommandChain(writeCommands.setState(0), readCommands.newPeakMessage())
                .doOnError(error -> onSetManualModeFailed((Throwable) error))
                : createNotConnectedTask();
    }

    private CompletableSource writeVoltage(SessionConfig newProfile) {
        return sendAndHandle(writeCommands.setChargeMode(newProfile.getBatteryVoltage()), readCommands.newLimitMessage());
    }

    /**
     * A stored value of 0 means the multiplier is detected from the settings; 1 and 2 are used as
     * given, and any other value throws IllegalStateException, which also fails the configuration
     * read.
     */
    private int resolveVoltageMultiplier(int value, BatteryAdvancedSettings batteryData) {
        switch (value) {
            case 0: {
                return detectVoltageMultiplier(batteryData);
            }
            case 1: {
                return 1;
            }
            case 2: {
                return 2;
            }
        }
        throw new IllegalStateException("Unexpected value: " + value);
    }

    private void onLoadPortDisabled(BluetoothDevice device) {
        completeInitStep(InitStep.DisableLoadPortOnBoot);
    }

    /**
     * Delegates to writeBatteryCapacity, so the level path writes the same limits frame as the
     * update path.
     */
    private CompletableSource writeCapacity(final PeldevikControllerProfile controllerProfile) {
        return writeBatteryCapacity(controllerProfile);
    }

    private void sendReadRequestTrueAgain(Disposable disposable) {
        ((PeldevikCallbacks) callbacks).send(new ConfigInProgressEvent(((PeldevikCallbacks) callbacks).getMonitor(), ((PeldevikCallbacks) callbacks).getTimestamp(), true));
    }

    // Timeouts are retried up to five times before the error is passed on.
    private static Publisher shouldRetry(AtomicInteger attempt, Throwable throwable) {
        // Example: timeouts on the first five attempts are each answered with a value that
        // resubscribes; the sixth timeout is passed on, so the request is written six times in
        // all. A non-timeout error is passed on at once.
        if (throwable instanceof TimeoutException && attempt.get() < 5) {
            attempt.incrementAndGet();
            return Flowable.just(Boolean.TRUE);
        }
        return Flowable.error(throwable);
    }

    /**
     * The int argument carries the RSSI reading supplied by readRssi.
     */
    private static void onWriteSuccess(SingleEmitter emitter, BluetoothDevice device, int errorCode) {
        emitter.onSuccess(SignalStrength.fromRssi(errorCode));
    }

    private void sendSignalStrength(SignalStrength signal) {
        ((PeldevikCallbacks) callbacks).send(new SignalEvent(((PeldevikCallbacks) callbacks).getMonitor(), ((PeldevikCallbacks) callbacks).getTimestamp(), signal));
    }

    /**
     * The RSSI read is enqueued like any other request, and its callbacks settle the emitter.
     */
    private void subscribeAndWrite(SingleEmitter emitter) {
        readRssi()
                .with((device, errorCode) -> {
                    onWriteSuccess(emitter, device, errorCode);
                })
                .fail((device, errorCode) -> {
                    onWriteFailure(emitter, device, errorCode);
                })
                .enqueue();
    }

    /**
     * The supplier runs at subscription, so each subscriber gets its own NotConnectedException.
     */
    private Single createNotConnectedSingle() {
        return Single.error(() -> {
            return createNotConnectedError();
        });
    }

    /**
     * A new counter is made on each call; retryWhen calls this once per subscription, so each
     * sendAndHandle subscription has its own budget of five retries.
     */
    private Publisher retryOnTimeout(Flowable source) {
        AtomicInteger attempts = new AtomicInteger();
        return source
                .flatMap(error -> {
                    return shouldRetry(attempts, (Throwable) error);
                })
                .doOnNext(retry -> {
                    Timber.tag("ble_peldevik").v("[%s] Retry attempt #%d to send latest request", deviceInfo.deviceAddress(), attempts.get());
                });
    }

    private static SuccessCallback createSuccessCallback(CompletableEmitter emitter, PrefixedChecksumHandler responseParser) {
        return (device) -> {
            handleAck(responseParser, emitter, device);
        };
    }

    /**
     * Binds createWriteError to one emitter and parser, so a failure is reported to the subscriber
     * and not to the connection.
     */
    private FailCallback createFailureHandler(CompletableEmitter emitter, PrefixedChecksumHandler responseParser) {
        return (device, errorCode) -> {
            createWriteError(emitter, responseParser, device, errorCode);
        };
    }

    /**
     * Used by setup requests, where any failure ends the connection instead of failing a single
     * Completable.
     */
    private FailCallback createErrorHandler() {
        return (device, errorCode) -> {
            onConnectionError(device, errorCode);
        };
    }

    private Throwable createNotConnectedError() {
        return new NotConnectedException(deviceAddress, this);
    }

    /**
     * A device of any other type fails the Preconditions check with IllegalArgumentException. The
     * callbacks field is replaced with PeldevikCallbacks, which every cast in this class relies
     * on; the characteristics, encoder, parser and profile are set only later, when the GATT
     * callback runs.
     */
    public PeldevikDevice(Context context, String monitor, PhysicalDevice deviceInfo, StateMachine timestamp, boolean manualModeAllowed) {
        super(context, monitor, deviceInfo.deviceAddress(), timestamp);

        validateModelRequired = false;
        absentFfFlag = null;
        Preconditions.checkArgument(deviceInfo.type() == PhysicalDeviceType.Peldevik || deviceInfo.type() == PhysicalDeviceType.BlackPeldevik);
        this.deviceInfo = deviceInfo;
        this.manualModeAllowed = manualModeAllowed;
        callbacks = new PeldevikCallbacks(this, deviceInfo);
        this.initQueue = new LinkedList<>();
        this.pendingSteps = new HashSet<>();
        this.jobQueue = new CompositeDisposable();
    }

    /**
     * Forwards the disconnect reason, whether Timeout, Rejected or UnsupportedModel from this
     * class, to the callbacks' failure handler.
     */
    @Override
    protected void notifyDisconnected(ConnectionFailure reason) {
        ((PeldevikCallbacks) callbacks).onFailure(this, reason);
    }

    /**
     * Builds the model from label, code and revision, then completes ReadModel, so ValidateModel
     * sees a non-null model.
     */
    private void onDeviceInfoRead(FrameParser.StringsMessage responseParser, BluetoothDevice device) {
        Timber.tag("ble_peldevik").v("[%s] Device: %s/%s/%s", deviceInfo.deviceAddress(), responseParser.getLabel(), responseParser.getCode(), responseParser.getRevision());
        deviceModel = DeviceInfo.of(responseParser.getLabel(), responseParser.getCode(), responseParser.getRevision());
        completeInitStep(InitStep.ReadModel);
    }

    @Override
    public Optional findProfile() {
        return Optional.ofNullable(deviceModel);
    }

    /**
     * Created lazily and reset by close.
     */
    @Override
    protected BleManager.BleManagerGattCallback getGattCallback() {
        if (gattCallback == null) {
            gattCallback = new PeldevikGattCallback();
        }
        return gattCallback;
    }

    /**
     * Connects this session to the BLE manager's lifecycle: discovery checks the characteristics,
     * initialize queues setup requests and init steps, onManagerReady starts the steps, and
     * invalidation clears per-connection state.
     */
    private final class PeldevikGattCallback extends BleManager.BleManagerGattCallback {

        /**
         * The BlackPeldevik type uses a different set of UUIDs for the service and both
         * characteristics. Any missing piece makes discovery fail, and h0 then logs the services
         * found.
         */
        private boolean discoverCharacteristics(BluetoothGatt gatt) {
            BluetoothGattService service = gatt.getService(
                    deviceInfo.type() == PhysicalDeviceType.BlackPeldevik ? ServiceUuids.PRIMARY_SERVICE_UUID : CharacteristicUuids.BATTERY_SERVICE_UUID
            );
            if (service == null) {
                return false;
            }

            BluetoothGattCharacteristic write = service.getCharacteristic(
                    deviceInfo.type() == PhysicalDeviceType.BlackPeldevik ? ServiceUuids.DATA_SERVICE_UUID : CharacteristicUuids.WRITE_CHARACTERISTIC_UUID
            );
            if (write == null) {
                return false;
            }

            // A characteristic that cannot be written at all fails discovery before the notify
            // characteristic is checked.
            if (!GattUtils.isWritable(write)) {
                return false;
            }

            // When write-with-response is supported, the default write type is used, so each write
            // waits for the peripheral's acknowledgement.
            if (GattUtils.isWritableWithResponse(write)) {
                write.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            }
            writeCharacteristic = write;

            BluetoothGattCharacteristic notify = service.getCharacteristic(
                    deviceInfo.type() == PhysicalDeviceType.BlackPeldevik ? ServiceUuids.COMMAND_SERVICE_UUID : CharacteristicUuids.NOTIFY_CHARACTERISTIC_UUID
            );
            if (notify == null) {
                return false;
            }

            int properties = notify.getProperties();

            // BlackPeldevik accepts notify or indicate; other types require notify.
            if (deviceInfo.type() == PhysicalDeviceType.BlackPeldevik) {
                if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) == 0) {
                    return false;
                }
            } else if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                return false;
            }

            notifyCharacteristic = notify;

            return true;
        }

        /**
         * Runs before onManagerReady. Each call rebuilds the encoder, the parser and a default
         * profile, so nothing carries over from an earlier connection. The MTU request for
         * BlackPeldevik, the notification enable, the ping and the 10 ms pauses are enqueued in
         * this order, ahead of every init step.
         */
        @Override
        protected void initialize() {
            super.initialize();
            writeCommands = new BatteryCommandEncoder();
            writeCommands.setSequence((byte) 1);
            readCommands = new FrameParser();
            readCommands.setProtocolId((byte) 1);
            profile = SessionConfig.builder().build();
            if (deviceInfo.type() == PhysicalDeviceType.BlackPeldevik) {
                PeldevikDevice.this.requestMtu(247)
                        .fail(createErrorHandler())
                        .enqueue();
                PeldevikDevice.this.sleep(10L)
                        .enqueue();
            }
            PeldevikDevice.this.enableNotifications(notifyCharacteristic)
                    .fail(createErrorHandler())
                    .enqueue();
            PeldevikDevice.this.sleep(10L)
                    .enqueue();
            startModeTimer();
            PeldevikDevice.this.sleep(10L)
                    .enqueue();
            initQueue.add(InitStep.ReadModel);
            // validateModelRequired is read here, so setAutoReconnect must run before the
            // connection reaches this point.
            if (validateModelRequired) {
                initQueue.add(InitStep.ValidateModel);
            }
            initQueue.add(InitStep.ReadConfigurationAndProfile);
            initQueue.add(InitStep.DisableLoadPortOnBoot);
        }

        @Override
        protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
            // A failed check dumps the discovered services under the session's log tag before the
            // manager rejects the device.
            boolean valid = discoverCharacteristics(gatt);
            if (!valid) {
                GattUtils.dumpGattServices("ble_peldevik", gatt);
            }
            return valid;
        }

        /**
         * Clearing jobQueue disposes a configuration read still running, and resetting
         * absentFfFlag makes the next connection latch the filter state afresh.
         */
        @Override
        protected void onServicesInvalidated() {
            writeCharacteristic = null;
            notifyCharacteristic = null;
            absentFfFlag = null;
            jobQueue.clear();
            initQueue.clear();
            pendingSteps.clear();
        }

        @Override
        protected void onManagerReady() {
            super.onManagerReady();
            // A null step starts the queue without marking anything complete.
            completeInitStep(null);
        }
    }

    /**
     * ConfigInProgress true is sent on subscribe and false in doFinally. After both writes
     * succeed, the profile gets load mode 3 and the two timer values and is then published; on
     * error only runTimedRead's log runs.
     */
    @Override
    public Completable buildTimerCommand(long timerOnMs, long timerOffMs) {
        return Completable.defer(() -> runTimedRead(timerOnMs, timerOffMs))
                .doOnSubscribe(disposable -> {
                    sendStatusRequest((Disposable) disposable);
                })
                .doOnComplete(() -> {
                    applyTimerSettings(timerOnMs, timerOffMs);
                })
                .doOnComplete(() -> {
                    sendProfileWrite();
                })
                .doFinally(() -> {
                    sendStopRequest();
                });
    }

    private void sendStatusRequest(Disposable disposable) {
        ((PeldevikCallbacks) callbacks).send(new ConfigInProgressEvent(((PeldevikCallbacks) callbacks).getMonitor(), ((PeldevikCallbacks) callbacks).getTimestamp(), true));
    }

    /**
     * Updates the current profile object instead of rebuilding it, unlike the setters used during
     * the configuration read.
     */
    private void applyTimerSettings(long timerOnMs, long timerOffMs) {
        profile.setLoadMode(3);
        profile.setTimerOn(timerOnMs);
        profile.setTimerOff(timerOffMs);
    }

    @Override
    public Completable buildLoadCommand(boolean on) {
        // Deferred so that the connection check and the writes happen at subscription.
        return Completable.defer(() -> setLoadPort(on));
    }

    /**
     * Wraps the clock write with ConfigInProgress true on subscribe and false in doFinally.
     */
    @Override
    public Single readVoltage() {
        return Single.defer(() -> syncTimeFromDevice())
                .doOnSubscribe(disposable -> sendReadRequestTrue((Disposable) disposable))
                .doFinally(() -> sendReadRequestFalseAgain());
    }

    @Override
    public Completable buildReadCommand() {
        // Deferred so that the readiness check in readRuntimeData happens at each subscription.
        return Completable.defer(() -> readRuntimeData());
    }

    @Override
    public Completable buildResetCommand() {
        // After state 0 is acknowledged, the profile's load mode is set to 0 and published;
        // ConfigInProgress is cleared in doFinally on every outcome.
        return Completable.defer(() -> readLoadPort())
                .doOnSubscribe(disposable -> sendReadRequestTrueAgain((Disposable) disposable))
                .doOnComplete(() -> applyDefaultMode())
                .doOnComplete(() -> sendProfileWriteAgain())
                .doFinally(() -> sendRequestAcknowledge());
    }

    @Override
    public Observable buildConfigCommand(SessionConfig profile) {
        // Deferred so that the connection check happens when the caller subscribes.
        return Observable.defer(() -> runInitSteps(profile));
    }

    @Override
    public void stop() {
        // Does nothing while disconnected, so the callback delegate is kept in that case.
        if (!isConnected()) return;
        super.stop();
        setCallback(null);
    }

    @Override
    public void setAutoReconnect(boolean autoReconnect) {
        // Ignored while connected; the flag enables ValidateModel on the next initialize only when
        // manual mode is allowed.
        if (isConnected()) return;
        super.setAutoReconnect(autoReconnect);
        validateModelRequired = autoReconnect && manualModeAllowed;
    }

    /**
     * Listed in the order initialize queues them, except FixEqualizeAndBoostDuration, which only
     * applyDurationLimits queues and which therefore runs after DisableLoadPortOnBoot.
     */
    private enum InitStep {
        ReadModel,
        ValidateModel,
        ReadConfigurationAndProfile,
        FixEqualizeAndBoostDuration,
        DisableLoadPortOnBoot,
    }

    /**
     * Thrown from applyProfileFromReading inside a doOnComplete hook, so it surfaces as the
     * configuration read's error and ends the session through onConfigReadFailed.
     */
    private static class VoltageMultiplierException extends RuntimeException {

        public VoltageMultiplierException(String detail) {
            super(detail);
        }
    }
}
