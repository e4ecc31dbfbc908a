/*
 * Runs a BLE session with a two-switch device over one GATT characteristic, writing each command
 * to it and receiving the reply as a notification on the same characteristic. The GATT callbacks
 * find that characteristic, enable notifications and read all four scheduled switch actions into
 * the shared SwitcherSessionConfig. The public Completable operations check connection and
 * readiness when subscribed, write a command, validate the framed reply and report results as
 * events through SwitcherCallbacks. Scheduling an action first resends the device clock if the
 * last sync is missing or more than an hour old.
 */
package app.bluetooth.switcher;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import app.bluetooth.ConnectionFailure;
import app.bluetooth.NotConnectedException;
import app.bluetooth.SessionCallbacks;

import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;

import com.google.common.base.Preconditions;

import com.gallarex.btbattery.bluetooth.impl.BleSession;
import com.gallarex.btbattery.bluetooth.impl.GattUtils;

import device.PhysicalDevice;
import device.PhysicalDeviceType;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import logging.Logger;

import no.nordicsemi.android.ble.WaitForValueChangedRequest;

import app.observers.StateMachine;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableEmitter;

import app.reflect.SignalStrength;

import app.events3.ProfileEvent;
import no.nordicsemi.android.ble.BleManager;

public final class SmartSwitcherDevice extends BleSession implements SmartSwitcher, BleUuids
{
    /**
     * One second: each command write waits at most this long for its notifying reply before the
     * request fails as timed out.
     */
    private static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(1);

    /**
     * How long a clock sync stays current; cachedOrRefresh resends the time only once more than
     * this has passed since the state's start time.
     */
    private static final Duration CACHE_TTL = Duration.ofHours(1);

    /**
     * Created lazily by getGattCallback and dropped in close, so a closed session gets a fresh
     * instance the next time one is requested.
     */
    private GattCallbacks gattCallbacks;
    /**
     * Shared by the GATT callbacks and the API. The start time holds the time of the last
     * successful clock sync, and actions holds one slot per input index, each slot keyed by output
     * port.
     */
    private final SwitcherSessionConfig state;

    /**
     * Both factories stay null until initialize runs; the public operations reach them only after
     * passing the isConnected and isReady check.
     */
    private CommandBuilder commandFactory;
    private ResponseFactory responseFactory;

    /**
     * Set by discoverCharacteristic and cleared when services are invalidated; every command write
     * and notification wait goes through it.
     */
    private BluetoothGattCharacteristic commandCharacteristic;

    public SmartSwitcherDevice(Context appContext, String reason, PhysicalDevice device, StateMachine sm)
    {
        super(appContext, reason, device.deviceAddress(), sm);

        // Rejects any device whose type isn't SmartSwitcher with IllegalArgumentException, after
        // the superclass has already been constructed.
        Preconditions.checkArgument(device.type() == PhysicalDeviceType.SmartSwitcher);

        // Assigns the inherited callbacks field; every cast to SwitcherCallbacks in this class
        // relies on this assignment.
        callbacks = new SwitcherCallbacks(this, device);

        this.state = new SwitcherSessionConfig();
    }

    private final class GattCallbacks extends BleManager.BleManagerGattCallback
    {
        @Override
        protected void onServicesInvalidated()
        {
            // Discarding the characteristic, the sync time and the recorded actions means the next
            // connection rediscovers the service, requeries the slots and resyncs the clock before
            // scheduling, instead of keeping stale values.
            commandCharacteristic = null;

            state.setStartTime(null);

            state.getActions().clear();
        }

        @Override
        protected void onManagerReady()
        {
            // Publishes the whole session state as a ProfileEvent, so listeners receive the
            // recorded switch actions once the manager is ready.
            super.onManagerReady();

            ((SwitcherCallbacks) SmartSwitcherDevice.this.callbacks).send(new ProfileEvent(((SwitcherCallbacks) SmartSwitcherDevice.this.callbacks).getProfile(), ((SwitcherCallbacks) SmartSwitcherDevice.this.callbacks).now(), state));
        }

        @Override
        protected void initialize()
        {
            super.initialize();

            // Builds fresh factories on each initialization; the info query, switch, clock,
            // schedule and slot-query paths all need these to be non-null.
            commandFactory = new CommandBuilder();
            responseFactory = new ResponseFactory();

            // Enqueued before the four queries, so notifications are already enabled when each
            // query's notification wait starts; queued requests run in order.
            SmartSwitcherDevice.this.enableNotifications(commandCharacteristic)
                    .enqueue();

            // query all switch slots once initialized
            queryAllStates();
        }

        // Is the service present?
        @Override
        protected boolean isRequiredServiceSupported(final BluetoothGatt gatt)
        {
            // Returning false makes the manager treat the device as unsupported. In that case the
            // GATT layout is first dumped under the "ble_switcher" tag.
            final boolean support = discoverCharacteristic(gatt);

            if (!support)
            {
                GattUtils.dumpGattServices("ble_switcher", gatt);
            }

            return support;
        }

        private boolean discoverCharacteristic(final BluetoothGatt gatt)
        {
            // Both the service and its characteristic must exist; if either is missing the method
            // returns false and leaves commandCharacteristic untouched.
            final BluetoothGattService service = gatt
                    .getService(serviceUuid);

            if (service == null)
            {
                return false;
            }

            final BluetoothGattCharacteristic characteristic = service
                    .getCharacteristic(characteristicUuid);

            if (characteristic == null)
            {
                return false;
            }

            // Check the characteristic's properties
            final int properties = characteristic.getProperties();

            // Needs at least one of read, write without response or notify
            if ((properties & (BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY)) == 0)
            {
                return false;
            }

            // Stored only after every check has passed, and initialize then relies on it being
            // non-null.
            commandCharacteristic = characteristic;

            return true;
        }
    }

    @Override
    public void stop()
    {
        // Makes stop a no-op on a session that isn't started, so a second call neither stops the
        // superclass again nor touches the listener.
        if (!isStarted())
        {
            return;
        }

        super.stop();

        // Drops the listener after stopping, so events produced after this point no longer reach
        // it.
        setListener(null);
    }

    @Override
    public void close()
    {
        super.close();

        // Clearing the field makes getGattCallback build a new GattCallbacks if the session is
        // used again.
        gattCallbacks = null;
    }


    @Override
    protected BleManager.BleManagerGattCallback getGattCallback()
    {
        if (gattCallbacks == null)
        {
            gattCallbacks = new GattCallbacks();
        }

        return gattCallbacks;
    }

    @Override
    protected void notifyDisconnected(final ConnectionFailure failure)
    {
        ((SwitcherCallbacks) callbacks).onFailure(this, failure);
    }

// API ---------------------------------------------------------------------------------

    @Override
    public SwitcherSessionConfig getState()
    {
        return state;
    }

    @Override
    public Completable connect2()
    {
        // Deferred so that the connected-and-ready check runs at each subscription, not when the
        // Completable is built.
        return Completable.defer(
                () -> syncStateIfReady());
    }

    @Override
    public Completable setOutput(final int which, final boolean value)
    {
        return Completable.defer(() -> setOutputWhenReady(which, value));
    }

    @Override
    public Completable setSwitchAction(final int inputIndex, final int outputPort, final int action, final LocalTime time)
    {
        // Checked eagerly: a bad port throws at call time, while connection problems only show up
        // on subscription.
        Preconditions.checkArgument(outputPort >= 1 && outputPort <= 2);

        return Completable.defer(
                () -> setSwitchWhenReady(inputIndex, outputPort, action, time));
    }

    @Override
    public void setListener(final SessionCallbacks v)
    {
        ((SwitcherCallbacks) callbacks).setDelegate(v);
    }

// Internal ---------------------------------------------------------------------------------------


    private Single createConnectionError()
    {
        // The supplier builds a new NotConnectedException for each subscriber.
        return Single.error(() -> newConnectionError());
    }

    private Completable failWithConnectionError()
    {
        return createConnectionError().ignoreElement();
    }

    private CompletableSource syncStateIfReady()
    {
        if (isConnected() && isReady())
        {
            final byte[] command = commandFactory.buildInfoQuery();
            final ResponseFactory.SwitchStateResponse response = responseFactory.newSwitchStateResponse();

            // Queries the on/off state, reports both switches as toggle events, then reads RSSI
            // and reports a signal status. A failed RSSI read fails the whole Completable.
            return writeCommand(command, response)
                    .doOnComplete(() -> applyStatusFlags(response))
                    .andThen(createOperation().ignoreElement());
        }
        else
        {
            return failWithConnectionError();
        }
    }

    private Completable sendTimeSync()
    {
        // Captured before the write, so markSynced records the time that was actually sent, not
        // the time the reply arrived.
        final LocalDateTime now = LocalDateTime.now();
        final byte[] command = commandFactory.buildClockCommand(now);
        final ResponseFactory.FramedResponse response = responseFactory.newStatusResponse();

        return writeCommand(command, response)
                .doOnComplete(() -> markSynced(now));
    }

    private void applyStatusFlags(final ResponseFactory.SwitchStateResponse response)
    {
        ((SwitcherCallbacks) callbacks).sendSwitch(1, response.isFirstSwitchOn());
        ((SwitcherCallbacks) callbacks).sendSwitch(2, response.isSecondSwitchOn());
    }

    private void notifyStatus(final SignalStrength status)
    {
        ((SwitcherCallbacks) callbacks).sendStatus(status);
    }

    private void markSynced(final LocalDateTime time)
    {
        state.setStartTime(time);
    }

    private void sendRequest(final SingleEmitter result)
    {
        // Bridges the callback-based RSSI read into the Single: success emits the converted
        // strength, and failure emits an IOException carrying the status code.
        readRssi()
                .with((d, i) -> completeWithStatus(result, d, i))
                .fail((d, i) -> failWithIoError(result, d, i))
                .enqueue();
    }

    private static void completeWithStatus(final SingleEmitter result, final BluetoothDevice device, final int status)
    {
        result.onSuccess(SignalStrength.fromRssi(status));
    }

    private static void failWithIoError(final SingleEmitter result, final BluetoothDevice device, final int status)
    {
        result.onError(new IOException(String.format(Locale.ROOT, "[%s] Failed: %d", device.getAddress(), status)));
    }

    private CompletableSource cachedOrRefresh()
    {
        // A null start time, as after onServicesInvalidated, always triggers a clock sync.
        if (state.getStartTime() == null)
        {
            return sendTimeSync();
        }
        else
        {
            final Duration diff = Duration.between(state.getStartTime(), LocalDateTime.now());

            // Example: with the last sync at 10:00 and now at 11:00:01, the difference of 1h 0m 1s
            // is above CACHE_TTL, so the time is resent. At exactly 11:00 compareTo returns 0 and
            // nothing is sent.
            if (diff.compareTo(CACHE_TTL) > 0)
            {
                return sendTimeSync();
            }
            else
            {
                return Completable.complete();
            }
        }
    }

    private Single createOperation()
    {
        // Each subscription starts a new RSSI read; on success the status is also pushed to the
        // listener.
        return Single.create((result) -> sendRequest(result))
                .doOnSuccess((status) -> notifyStatus((SignalStrength) status))
                ;
    }

    private Throwable newConnectionError()
    {
        return new NotConnectedException(deviceAddress, this);
    }

    private void sendStateRequest()
    {
        ((SwitcherCallbacks) callbacks).send(new ProfileEvent(((SwitcherCallbacks) callbacks).getProfile(), ((SwitcherCallbacks) callbacks).now(), state));
    }

    private Completable queryState()
    {
        // Deferred so the age of the last sync is checked each time this Completable is
        // subscribed.
        return Completable.defer(
                () -> cachedOrRefresh());
    }

    private void onSwitchScheduled(final int inputIndex, final int outputPort, final int action, final LocalTime time)
    {
        recordSwitchAction(inputIndex, outputPort, action, time);
    }

    private Completable writeCommand(final byte[] command, final ResponseFactory.FramedResponse response)
    {
        // Completable.create runs onWriteRequested on every subscription, so each subscribe writes
        // the command again while reusing the same response object.
        return Completable.create((emitter) -> onWriteRequested(command, response, emitter));
    }

    private Completable sendSwitchRequest(final int inputIndex, final int outputPort, final int action, final LocalTime time)
    {
        // The switch index is sent unchanged, but the action is rotated by encodeChannel, so
        // action 3 goes out as 0. The unencoded action is what gets recorded afterwards.
        final int whichCode = CommandCodes.encodeSwitchIndex(inputIndex);
        final int actionCode = CommandCodes.encodeChannel(action);

        final byte[] command = commandFactory.buildScheduleCommand(whichCode, outputPort, actionCode, time);
        final ResponseFactory.FramedResponse response = responseFactory.newStatusResponse();

        // Only after a valid reply is the action recorded locally and then the full state
        // broadcast as a ProfileEvent. This order means the event already contains the new entry.
        return writeCommand(command, response)
                .doOnComplete(() -> onSwitchScheduled(inputIndex, outputPort, action, time))
                .doOnComplete(() -> sendStateRequest());
    }

    private void recordSwitchAction(final int inputIndex, final int outputPort, final int action, final LocalTime time)
    {
        final Map

                actions = state.getActions();

        SwitcherSessionConfig.SwitcherSlot
                slot = (SwitcherSessionConfig.SwitcherSlot) actions.get(inputIndex);

        // The first action for an input creates its slot; later calls reuse that slot.
        if (slot == null)
        {
            slot = new SwitcherSessionConfig.SwitcherSlot(inputIndex);

            actions.put(inputIndex, slot);
        }

        // Entries are keyed by output port, so a second action for the same input and port
        // replaces the first.
        slot.getEntries().put(outputPort, new SwitcherSessionConfig.SwitcherActionEntry(outputPort, action, time));
    }

    private CompletableSource setSwitchWhenReady(final int inputIndex, final int outputPort, final int action, final LocalTime time)
    {
        if (isConnected() && isReady())
        {
            // When a clock sync is needed it must succeed before the schedule command is written;
            // if the sync fails, the schedule is skipped.
            return queryState()
                    .andThen(sendSwitchRequest(inputIndex, outputPort, action, time));
        }
        else
        {
            return failWithConnectionError();
        }
    }

    private void onWriteRequested(final byte[] command, final ResponseFactory.FramedResponse response, final CompletableEmitter emitter)
    {
        final SuccessCallback successCallback = createSuccessCallback(emitter, response);

        final FailCallback errorCallback = createErrorCallback(emitter);

        sendWithCallbacks(command, response, successCallback, errorCallback);
    }

    private void sendWithCallbacks(final byte[] command, final ResponseFactory.FramedResponse response, final SuccessCallback successCallback, final FailCallback errorCallback)
    {
        // Waits for a notification on the command characteristic, with the write as its trigger so
        // the wait is set up before the reply can arrive. The response object receives and parses
        // the notified data.
        final WaitForValueChangedRequest request = waitForNotification(commandCharacteristic)
                .trigger(writeCharacteristic(commandCharacteristic, command))
                .timeout(TIMEOUT_MS)
                .with(response);

        // A null callback is simply not attached to the request.
        if (successCallback != null)
        {
            request.done(successCallback);
        }

        if (errorCallback != null)
        {
            request.fail(errorCallback);
        }

        request.enqueue();
    }


    private void onWriteError(final BluetoothDevice device, final int status)
    {
        // -5: the request timed out
        if (status == -5)
        {
            // Only a timeout during the startup queries disconnects the session. Other failures
            // there are ignored, and that slot stays unrecorded.
            disconnectWithReason(ConnectionFailure.Timeout);
        }
    }

    private static void onWriteFailure(final CompletableEmitter emitter, final BluetoothDevice device, final int status)
    {
        // The same -5 status becomes a TimeoutException for subscribers; any other status becomes
        // an IOException carrying the code.
        if (status == -5)
        {
            emitter.onError(new TimeoutException(String.format(Locale.ROOT, "[%s] Timed out", device.getAddress())));
        }
        else
        {
            emitter.onError(new IOException(String.format(Locale.ROOT, "[%s] Failed: %d", device.getAddress(), status)));
        }
    }

    private static void onValidateResponse(final ResponseFactory.FramedResponse response, final CompletableEmitter emitter, final BluetoothDevice device)
    {
        // A notification that arrived but failed validation still fails the Completable, with the
        // raw data included in the message.
        if (response.isValid())
        {
            emitter.onComplete();
        } else {
            emitter.onError(new IOException(String.format(Locale.ROOT, "[%s] Invalid response: %s", device.getAddress(), response.getRawData())));
        }
    }

    private static SuccessCallback createSuccessCallback(final CompletableEmitter emitter, final ResponseFactory.FramedResponse response)
    {
        return (SuccessCallback)(d) -> onValidateResponse(response, emitter, d);
    }

    private static FailCallback createErrorCallback(final CompletableEmitter emitter)
    {
        return (d, s) -> onWriteFailure(emitter, d, s);
    }

    private CompletableSource setOutputWhenReady(final int which, final boolean value)
    {
        if (isConnected() && isReady())
        {
            // Sends the on/off command and, only after a valid reply, reports the new value for
            // that switch as a toggle event.
            final int code = CommandCodes.encodeSwitchIndex(which);
            final byte[] command = commandFactory.buildSwitchCommand(code, value);

            return writeCommand(command, responseFactory.newStatusResponse())
                    .doOnComplete(() -> applyOutput(which, value));
        }
        else
        {
            return failWithConnectionError();
        }
    }

    private void applyOutput(final int which, final boolean value)
    {
        ((SwitcherCallbacks) callbacks).sendSwitch(which, value);
    }


    private void queryAllStates()
    {
        // All four input/port pairs are enqueued at once without waiting for each other. Each
        // reply is parsed into its own TimeResponse while the manager runs the requests in turn.
        sendOutputQuery(1, 1);
        sendOutputQuery(1, 2);

        sendOutputQuery(2, 1);
        sendOutputQuery(2, 2);
    }

    private void sendOutputQuery(final int switchIndex, final int switchPort)
    {
        final byte[] command = commandFactory.buildActionCommand(switchIndex, switchPort);
        final ResponseFactory.TimeResponse response = responseFactory.newTimeResponse(switchIndex, switchPort);

        // No Completable is involved here: results only update the state, and failures only cause
        // an action on timeout.
        sendWithCallbacks(command, response,
                (d) -> onSwitchResponse(response, switchIndex, switchPort, d),
                (d, s) -> onWriteError(d, s));
    }

    private void onSwitchResponse(final ResponseFactory.TimeResponse response, final int switchIndex, final int switchPort, final BluetoothDevice device)
    {
        // An invalid reply is dropped without logging, leaving any earlier entry for that slot in
        // place.
        if (response.isValid())
        {
            Logger.tag("ble_switcher").log("[%s] Switch Action %d/%d: %d, %s", device.getAddress(), switchIndex, switchPort, response.getMode(), response.getTime().toString());

            // decodeChannel undoes encodeChannel, so the stored action uses the same numbering as
            // setSwitchAction's argument; a device mode of 0 is stored as 3.
            recordSwitchAction(switchIndex, switchPort, CommandCodes.decodeChannel(response.getMode()), response.getTime());
        }
    }
}
