/*
 * Keeps one DeviceRecord per sensor id in deviceStates and serves them through getDevice as live
 * DeviceState views. Events reach the records through ZalrevelEventListener, which batches the ids
 * it changes and notifies listeners afterwards, while the two fallback listeners relabel Network
 * records as Bluetooth. Lost detection runs through scheduledTasks: start, a connection state of
 * 1, disconnect and an unusable signal start countdowns of computeIntervalSeconds, and a usable
 * signal, any other state or stop cancel them. start registers every listener and records
 * connectionLostTime; stop removes the listeners and timeouts but keeps the records.
 */
package presence;

import com.google.common.base.Preconditions;

import com.google.common.collect.Sets;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import device.Device;
import device.DeviceCategory;
import device.HostedDevice;

import devices.model.ZalrevelPirDevice;
import devices.model.ScheduledDevice;

import app.connection.SessionRegistry;
import app.device.attributes.Session;
import app.device.attributes.Timer;
import app.devices2.DeviceRegistry;
import app.observers.StateMachine;
import app.protocol2.ComponentLookup;
import app.protocol2.EventSink;
import app.protocol2.TimedEvent;
import app.ble.event.BleEventAdapter;
import app.ble.event.SignalEvent;
import app.ble.event.VoltageEvent;
import app.zalrevel.ZalrevelListener;
import app.zalrevel.TimestampEvent;
import app.reflect.SignalAggregate;
import callback.ResponseSource;
import component.Component;
import component.ConnectionType;
import component.ConnectionTypes;

import java.util.Objects;
import java.util.Optional;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import timber.log.Timber;

/**
 * Tracks presence of ZalrevelPir sensors. Incoming events update the per-device records, and each id
 * has at most one lost-timeout that marks the device lost if no usable signal arrives within the
 * configured interval. Timeouts fire on the scheduler; the marking itself is posted to
 * callbackExecutor.
 */
public final class PresenceManager implements Component, DeviceRegistry {
    /**
     * Id to lost-timeout future. A timeout that fires leaves its done future here, so the
     * containsKey checks keep skipping that id until a usable signal, disconnect, a state other
     * than 1 or stop removes the entry.
     */
    private Map scheduledTasks;
    private final Map pendingTasks;
    /**
     * Supplies the interval read by computeIntervalSeconds and the preference-change callbacks.
     */
    private final ScheduledDevice settings;
    private final ZalrevelEventListener zalrevelListener;
    private ScheduledExecutorService scheduler;
    private final SessionRegistry deviceManager;
    /**
     * Id to DeviceRecord. Records are created on demand by getOrCreateRecord and never removed, so
     * a timeout lambda that captured a record changes the same object getDevice later reads.
     */
    private final Map deviceStates;
    /**
     * Timeouts fire on the scheduler thread, but the lost markings they cause run here.
     */
    private Executor callbackExecutor;
    /**
     * scheduleNewDevices, handleStateChange and disconnect start timeouts only while its state is
     * 1; visitSignal does not read it.
     */
    private final StateMachine connectionManager;
    /**
     * Interval in seconds that was in force when timeouts were last scheduled. onPreferenceChanged
     * needs it to work out elapsed time. It stays 0 until start.
     */
    private long connectionLostTime = 0;
    private devices.model.DeviceRegistry deviceRepository;
    /**
     * Copy-on-write, so notifyListeners can iterate from several threads while listeners are added
     * or removed.
     */
    private final Collection listeners = Lists.newCopyOnWriteArrayList();
    private final Timer bluetoothMonitor;
    private final Session networkMonitor;
    private final Session.SessionListener networkListener = new BluetoothFallbackListener(this);
    private final Timer.TimerListener bluetoothListener = new NetworkFallbackListener(this);
    private final StateMachine.StateListener stateListener = state -> handleStateChange(state);
    private final ResponseSource.StringCallback preferenceListener = key -> onPreferenceChanged(key);
    /**
     * Only ZalrevelPir devices are handled; both creation and addition cancel any pendingTasks entry
     * for that id.
     */
    private final SessionRegistry.RegistryListener sensorListener = new SessionRegistry.NoOpRegistryListener() {
        @Override
        public void onCreated(HostedDevice hostedDevice) {
            if (hostedDevice.getCategory() != DeviceCategory.ZalrevelPir) {
                return;
            }
            PresenceManager.onDeviceEvent(PresenceManager.this, hostedDevice);
        }

        @Override
        public void onAdded(HostedDevice hostedDevice) {
            if (hostedDevice.getCategory() != DeviceCategory.ZalrevelPir) {
                return;
            }
            PresenceManager.onDeviceEvent(PresenceManager.this, hostedDevice);
        }
    };

    /**
     * Only stores dependencies and creates empty maps and the scheduler; nothing is registered or
     * scheduled until start.
     */
    public PresenceManager(SessionRegistry deviceManager,
                           devices.model.DeviceRegistry deviceRepository,
                           ScheduledDevice settings,
                           Session networkMonitor,
                           Timer bluetoothMonitor,
                           StateMachine connectionManager,
                           Executor callbackExecutor) {

        this.deviceManager = deviceManager;
        this.deviceRepository = deviceRepository;
        this.settings = settings;
        this.networkMonitor = networkMonitor;
        this.bluetoothMonitor = bluetoothMonitor;
        this.connectionManager = connectionManager;
        this.pendingTasks = Maps.newHashMap();
        this.zalrevelListener = new ZalrevelEventListener();
        this.scheduledTasks = Maps.newHashMap();
        this.callbackExecutor = callbackExecutor;
        this.scheduler = Executors.newScheduledThreadPool(0);
        this.deviceStates = Maps.newHashMap();
    }

    /**
     * Applies ZalrevelPir events to the records. changedDeviceIds collects the ids touched during
     * one send or sendAll, so each changed device is notified once, after all its events.
     */
    private final class ZalrevelEventListener extends BleEventAdapter implements EventSink, ZalrevelListener {
        /**
         * Cleared at the start of each send or sendAll and drained at their end. markLost runs
         * outside those calls, so its id would just be cleared by the next send; that is why
         * markLost notifies directly.
         */
        private final Set changedDeviceIds = Sets.newHashSet();
        private final ComponentLookup eventDispatcher = ComponentLookup.of(this, ZalrevelListener.class);

        private ZalrevelEventListener() {
        }

        // Ignores events from source 2 that are not newer than the data already received over Bluetooth.
        private boolean isBluetoothStrong(TimedEvent event) {
            HostedDevice hostedDevice = this.toDeviceRecordKey(event);
            DeviceRecord device = PresenceManager.findRecordFor(PresenceManager.this, hostedDevice);
            // findRecordFor creates a record for a new id, and its Unknown source never matches.
            // Example: a Bluetooth record holding 500 skips a source-2 event stamped 500 or 480
            // but applies one stamped 501; events from other sources always pass.
            return device.getDataSourceType() == ConnectionType.Bluetooth && (event.getOrigin().getSource() == 2) && device.getDuration() >= event.getTimestamp();
        }

        /**
         * Runs on callbackExecutor when a visitSignal timeout fires; the id's scheduledTasks entry
         * stays in place.
         */
        private void markLost(DeviceRecord deviceState, HostedDevice hostedDevice) {
            deviceState.setLost(true);
            this.changedDeviceIds.add(hostedDevice.getLogicalId());
            PresenceManager.notifyListenersFor(PresenceManager.this, hostedDevice.getLogicalId());
        }

        /**
         * Called on the scheduler thread; only moves the change onto callbackExecutor.
         */
        private void postMarkLost(DeviceRecord deviceState, HostedDevice hostedDevice) {
            PresenceManager.getCallbackExecutor(PresenceManager.this).execute(() -> {
                markLost(deviceState, hostedDevice);
            });
        }

        /**
         * Resolves the event's origin to its session device. checkArgument throws
         * IllegalArgumentException for any other category, and that exception leaves send or
         * sendAll before any notification.
         */
        private HostedDevice toDeviceRecordKey(TimedEvent event) {
            HostedDevice hostedDevice = PresenceManager.getDeviceManager(PresenceManager.this).getSession(event.getOrigin());
            Preconditions.checkArgument(hostedDevice.getCategory() == DeviceCategory.ZalrevelPir);
            return hostedDevice;
        }

        /**
         * Runs after event.apply, so it sees the record as the visitor left it. The source type
         * comes from the origin's source value and the duration field takes the event timestamp;
         * each is written, and the id marked changed, only when it differs, so a repeat with the
         * same source and timestamp marks nothing here.
         */
        private void updateFromEvent(TimedEvent event) {
            Device hostedDevice = toDeviceRecordKey(event);
            DeviceRecord device = PresenceManager.findRecordFor(PresenceManager.this, hostedDevice);
            ConnectionType dataSourceType = ConnectionTypes.fromValue(event.getOrigin().getSource());
            if (!Objects.equals(dataSourceType, device.getDataSourceType())) {
                device.setDataSourceType(dataSourceType);
                this.changedDeviceIds.add(hostedDevice.getLogicalId());
            }
            if (event.getTimestamp() != device.getDuration()) {
                device.setDuration(event.getTimestamp());
                this.changedDeviceIds.add(hostedDevice.getLogicalId());
            }
        }

        @Override
        public void onEvent(TimestampEvent event) {
        Timber.tag("info_zalrevel").v("[%s] Movement is detected", event.getOrigin());
        Device hostedDevice = toDeviceRecordKey(event);
        DeviceRecord device = PresenceManager.findRecordFor(PresenceManager.this, hostedDevice);
        device.setLastUpdate(event.getTimestamp3());
        this.changedDeviceIds.add(hostedDevice.getLogicalId());
    }

        @Override
        public Optional find(Class type) {
            return this.eventDispatcher.find(type);
        }

        @Override
        public void sendAll(TimedEvent... events) {
        this.changedDeviceIds.clear();
        for (TimedEvent event : events) {
            if (!isBluetoothStrong(event)) {
                event.apply(this);
                updateFromEvent(event);
            }
        }
        for (Object deviceId : this.changedDeviceIds) {
            PresenceManager.notifyListenersFor(PresenceManager.this, (String) deviceId);
        }
    }

        @Override
        public void visitVoltage(VoltageEvent event) {
        Timber.tag("info_zalrevel").v("[%s] Voltage is updated: %d", event.getOrigin(), event.getMillivolts());
        Device hostedDevice = toDeviceRecordKey(event);
        DeviceRecord device = PresenceManager.findRecordFor(PresenceManager.this, hostedDevice);
        if (device.getVoltage() != event.getMillivolts()) {
            device.setVoltage(event.getMillivolts());
            // Example: 2699 mV sets lowBattery and 2700 mV clears it; both fields change only when
            // the voltage reading itself changes.
            device.setLowBattery(event.getMillivolts() < 2700);
            this.changedDeviceIds.add(hostedDevice.getLogicalId());
        }
    }

        @Override
        public void visitSignal(SignalEvent event) {
            super.visitSignal(event);
            if (event.isForced()) {
                throw new IllegalArgumentException("Hub signal is not supported yet for Zalrevel PIR");
            }
            HostedDevice hostedDevice = toDeviceRecordKey(event);
            DeviceRecord device = PresenceManager.findRecordFor(PresenceManager.this, hostedDevice);
            // Nothing below runs when the strength is unchanged, so a steady usable signal does
            // not cancel a timeout started by start, a state change or disconnect.
            if (!Objects.equals(device.getSignalStrength(), event.getSignal())) {
                device.setSignalStrength(event.getSignal());
                SignalAggregate connectionState = SignalAggregate.fromSignals(Collections.singleton(event.getSignal()));
                // A usable aggregate cancels and drops the id's timeout and clears lost. Absent or
                // Establishing starts a full-interval timeout unless the id already has an entry,
                // including a done one left by an earlier firing.
                if (connectionState != SignalAggregate.Absent && connectionState != SignalAggregate.Establishing) {
                    if (PresenceManager.getScheduledTasks(PresenceManager.this).containsKey(hostedDevice.getLogicalId())) {
                        Future f = (Future) PresenceManager.getScheduledTasks(PresenceManager.this).get(hostedDevice.getLogicalId());
                        if (f != null) {
                            f.cancel(true);
                        }
                        PresenceManager.getScheduledTasks(PresenceManager.this).remove(hostedDevice.getLogicalId());
                    }
                    device.setLost(false);
                } else if (!PresenceManager.getScheduledTasks(PresenceManager.this).containsKey(hostedDevice.getLogicalId())) {
                    ScheduledFuture future = PresenceManager.getScheduler(PresenceManager.this).schedule(() -> {
                        postMarkLost(device, hostedDevice);
                    }, PresenceManager.getIntervalSeconds(PresenceManager.this), TimeUnit.SECONDS);
                    PresenceManager.getScheduledTasks(PresenceManager.this).put(hostedDevice.getLogicalId(), future);
                }
                this.changedDeviceIds.add(hostedDevice.getLogicalId());
            }
        }

        @Override
        public void send(TimedEvent event) {
        this.changedDeviceIds.clear();
        if (isBluetoothStrong(event)) {
            return;
        }
        event.apply(this);
        updateFromEvent(event);
                for (Object deviceId : this.changedDeviceIds) {
            PresenceManager.notifyListenersFor(PresenceManager.this, (String) deviceId);
        }
    }
    }

    /**
     * These static accessors give the inner listener and the fallback listeners the manager's live
     * fields, not copies.
     */
    static SessionRegistry getDeviceManager(PresenceManager presenceManager) {
        return presenceManager.deviceManager;
    }

    static Map getScheduledTasks(PresenceManager presenceManager) {
        return presenceManager.scheduledTasks;
    }

    static Executor getCallbackExecutor(PresenceManager presenceManager) {
        return presenceManager.callbackExecutor;
    }

    static Map getDeviceStates(PresenceManager presenceManager) {
        return presenceManager.deviceStates;
    }

    static ScheduledExecutorService getScheduler(PresenceManager presenceManager) {
        return presenceManager.scheduler;
    }

    static Timer getBluetoothMonitor(PresenceManager presenceManager) {
        return presenceManager.bluetoothMonitor;
    }

    private void cancelPendingTask(HostedDevice hostedDevice) {
        ScheduledFuture future = (ScheduledFuture) this.pendingTasks.remove(hostedDevice.getLogicalId());
        if (future != null) {
            future.cancel(true);
        }
    }

    static void onDeviceEvent(PresenceManager presenceManager, HostedDevice hostedDevice) {
        presenceManager.cancelPendingTask(hostedDevice);
    }

    /**
     * Runs from start and does nothing unless the connection state is 1. Each repository device
     * without an entry gets a record and a full countdown; unlike handleStateChange, it does not
     * pass over records already lost.
     */
    private void scheduleNewDevices() {
        if (this.connectionManager.getState() != 1) {
            return;
        }

        for (ZalrevelPirDevice device : (Iterable<ZalrevelPirDevice>) this.deviceRepository.listDevices()) {
            if (this.scheduledTasks.containsKey(device.getLogicalId())) {
                continue;
            }
            DeviceRecord deviceState = getOrCreateRecord(device.getLogicalId());
            ScheduledFuture future = this.scheduler.schedule(() -> {
                postMarkDeviceLost(deviceState, device);
            }, computeIntervalSeconds(), TimeUnit.SECONDS);
            this.scheduledTasks.put(device.getLogicalId(), future);
        }
    }

    /**
     * Event lookups always yield a record, creating a default one for an unseen id; getDevice, by
     * contrast, never creates.
     */
    private DeviceRecord findRecord(Device device) {
        return getOrCreateRecord(device.getLogicalId());
    }

    private DeviceRecord getOrCreateRecord(String key) {
        DeviceRecord state = (DeviceRecord) this.deviceStates.get(key);
        if (state == null) {
            state = new DeviceRecord();
            this.deviceStates.put(key, state);
        }
        return state;
    }

    static DeviceRecord findRecordFor(PresenceManager presenceManager, Device device) {
        return presenceManager.findRecord(device);
    }

    /**
     * Runs on callbackExecutor once a timeout from scheduleNewDevices fires; the id's done future
     * stays in scheduledTasks.
     */
    private void markDeviceLost(DeviceRecord deviceState, ZalrevelPirDevice device) {
        deviceState.setLost(true);
        notifyListeners(device.getLogicalId());
    }

    /**
     * Called on the scheduler thread; only posts the marking to callbackExecutor.
     */
    private void postMarkDeviceLost(DeviceRecord deviceState, ZalrevelPirDevice device) {
        this.callbackExecutor.execute(() -> {
            markDeviceLost(deviceState, device);
        });
    }

    /**
     * Same effect as markDeviceLost, for timeouts started by handleStateChange.
     */
    private void markDeviceLostOnTimer(DeviceRecord deviceState, ZalrevelPirDevice device) {
        deviceState.setLost(true);
        notifyListeners(device.getLogicalId());
    }

    private void postMarkDeviceLostOnTimer(DeviceRecord deviceState, ZalrevelPirDevice device) {
        this.callbackExecutor.execute(() -> {
            markDeviceLostOnTimer(deviceState, device);
        });
    }

    /**
     * Any state other than 1 cancels and removes every timeout, walking a copy because it removes
     * from the map it reads. State 1 starts a full countdown for each repository device that has
     * no entry and is not lost, so a lost device has no timer and stays lost until a changed
     * usable signal or disconnect.
     */
    private void handleStateChange(int state) {
        if (state != 1) {
            for (Map.Entry<String, Future> entry : new HashMap<String, Future>(this.scheduledTasks).entrySet()) {
                entry.getValue().cancel(true);
                this.scheduledTasks.remove(entry.getKey());
            }
            return;
        }

        for (ZalrevelPirDevice device : (Iterable<ZalrevelPirDevice>) this.deviceRepository.listDevices()) {
            if (this.scheduledTasks.containsKey(device.getLogicalId())) {
                continue;
            }
            DeviceRecord deviceState = getOrCreateRecord(device.getLogicalId());
            if (!deviceState.isLost()) {
                ScheduledFuture future = this.scheduler.schedule(() -> {
                    postMarkDeviceLostOnTimer(deviceState, device);
                }, computeIntervalSeconds(), TimeUnit.SECONDS);
                this.scheduledTasks.put(device.getLogicalId(), future);
            }
        }
    }

    /**
     * For timeouts rescheduled by onPreferenceChanged; the key comes from the copied map entry.
     */
    private void markEntryLost(DeviceRecord state, Map.Entry<String, Future> entry) {
        state.setLost(true);
        notifyListeners(entry.getKey());
    }

    private void postMarkEntryLost(DeviceRecord state, Map.Entry<String, Future> entry) {
        this.callbackExecutor.execute(() -> {
            markEntryLost(state, entry);
        });
    }

    private void onPreferenceChanged(String property) {
        if (property.equals("pref_pir_connection_lost_time")) {
            // Reschedules the pending timeouts with the new interval, keeping the time already elapsed.
            for (Map.Entry<String, Future> entry : new HashMap<String, Future>(this.scheduledTasks).entrySet()) {
                // A timeout that has already fired is left as it is.
                if (entry.getValue().isDone()) {
                    continue;
                }
                // The conversion to seconds truncates, so a remaining 99.8 s counts as 99.
                long delay = ((ScheduledFuture) entry.getValue()).getDelay(TimeUnit.SECONDS);
                entry.getValue().cancel(true);
                this.scheduledTasks.remove(entry.getKey());
                // Elapsed time is connectionLostTime minus the remaining delay, and the new
                // timeout gets the new interval minus that. Example: old interval 300 and 100 s
                // remaining means 200 s elapsed; a new interval of 900 reschedules for 700 s,
                // while 60 gives -140, so the device is marked lost at once on this thread rather
                // than through callbackExecutor, and it keeps no scheduledTasks entry.
                long seconds = computeIntervalSeconds() - (this.connectionLostTime - delay);
                DeviceRecord state = getOrCreateRecord((String) entry.getKey());
                if (seconds > 0) {
                    ScheduledFuture deviceFuture = this.scheduler.schedule(() -> {
                        postMarkEntryLost(state, entry);
                    }, seconds, TimeUnit.SECONDS);
                    this.scheduledTasks.put((String) entry.getKey(), deviceFuture);
                } else {
                    state.setLost(true);
                    notifyListeners((String) entry.getKey());
                }
            }
            // Updated only after the loop, so every entry above was measured against the old
            // interval.
            this.connectionLostTime = computeIntervalSeconds();
        }
    }

    /**
     * For timeouts started by disconnect.
     */
    private void markKeyLost(DeviceRecord state, String key) {
        state.setLost(true);
        notifyListeners(key);
    }

    private void postMarkKeyLost(DeviceRecord state, String key) {
        this.callbackExecutor.execute(() -> {
            markKeyLost(state, key);
        });
    }

    /**
     * Maps the configured interval to 60, 120, 300, 900 or 1800 seconds. Any other value throws
     * IncompatibleClassChangeError to whoever is scheduling or rescheduling at that moment.
     */
    private long computeIntervalSeconds() {
        long result;
        switch (this.settings.getInterval()) {
            case OneMinute:
                result = 60;
                break;
            case TwoMinutes:
                result = 120;
                break;
            case FiveMinutes:
                result = 300;
                break;
            case FifteenMinutes:
                result = 900;
                break;
            case ThirtyMinutes:
                result = 1800;
                break;
            default:
                throw new IncompatibleClassChangeError();
        }
        return result;
    }

    /**
     * Calls listeners synchronously on the caller's thread, which may be the thread that sent
     * events, callbackExecutor, a monitor callback or the preference callback.
     */
    private void notifyListeners(String deviceId) {
        for (DeviceRegistry.Listener listener : (Collection<DeviceRegistry.Listener>) this.listeners) {
            listener.onStateChanged(deviceId);
        }
    }

    static void notifyListenersFor(PresenceManager presenceManager, String str) {
        presenceManager.notifyListeners(str);
    }

    static long getIntervalSeconds(PresenceManager presenceManager) {
        return presenceManager.computeIntervalSeconds();
    }

    static Session getNetworkMonitor(PresenceManager presenceManager) {
        return presenceManager.networkMonitor;
    }

    @Override
    public void removeListener(DeviceRegistry.Listener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void addListener(DeviceRegistry.Listener listener) {
        this.listeners.add(listener);
    }

    /**
     * Does not create a record: an unknown id gets a new EmptyDeviceState on each call, and a
     * known one gets a live view that later changes show through.
     */
    @Override
    public DeviceState getDevice(String deviceId) {
        DeviceRecord state = (DeviceRecord) this.deviceStates.get(deviceId);
        if (state == null) {
            return new EmptyDeviceState();
        }
        return new DeviceStateView(state);
    }

    @Override
    public void start() {
        this.deviceManager.addListener(this.sensorListener);
        // Hands zalrevelListener to the registry for ZalrevelPir devices; stop makes the paired
        // notifyCreated call with the same arguments.
        this.deviceManager.notifyUpdated(DeviceCategory.ZalrevelPir, this.zalrevelListener);

        // Starts countdowns for known devices only if the connection state is already 1; otherwise
        // handleStateChange starts them once the state listener registered below sees 1.
        scheduleNewDevices();

        // The settings' callback names are the other way round: removeStringCallback registers.
        this.settings.removeStringCallback(this.preferenceListener);
        this.connectionManager.addStateListener(this.stateListener);
        this.networkMonitor.addSessionListener(this.networkListener);
        this.bluetoothMonitor.addListener(this.bluetoothListener);

        // Set last, to the same interval scheduleNewDevices just used, so onPreferenceChanged can
        // measure elapsed time.
        this.connectionLostTime = computeIntervalSeconds();
    }

    /**
     * Clears lost and notifies, then restarts a full countdown if the state is 1. Example: with a
     * 120 s interval the device is marked lost again 120 s later unless a changed usable signal
     * cancels the timeout.
     */
    @Override
    public void disconnect(String deviceId) {
        if (this.scheduledTasks.containsKey(deviceId)) {
            Future future = (Future) this.scheduledTasks.get(deviceId);
            if (future != null) {
                future.cancel(true);
            }
            this.scheduledTasks.remove(deviceId);
        }
        DeviceRecord deviceState = getOrCreateRecord(deviceId);
        deviceState.setLost(false);
        notifyListeners(deviceId);
        if (this.connectionManager.getState() != 1) {
            return;
        }
        ScheduledFuture future2 = this.scheduler.schedule(() -> {
            postMarkKeyLost(deviceState, deviceId);
        }, computeIntervalSeconds(), TimeUnit.SECONDS);
        this.scheduledTasks.put(deviceId, future2);
    }

    @Override
    public void stop() {
        // Reverses each registration made in start, with notifyCreated and addStringCallback
        // paired with start's notifyUpdated and removeStringCallback. Records stay in
        // deviceStates, so getDevice keeps returning their last values.
        this.deviceManager.removeListener(this.sensorListener);
        this.deviceManager.notifyCreated(DeviceCategory.ZalrevelPir, this.zalrevelListener);
        this.settings.addStringCallback(this.preferenceListener);
        this.connectionManager.removeStateListener(this.stateListener);
        this.networkMonitor.removeSessionListener(this.networkListener);
        this.bluetoothMonitor.removeListener(this.bluetoothListener);
        // Pending timeouts are dropped; start schedules them again.
        for (Map.Entry<String, Future> entry : new HashMap<String, Future>(this.scheduledTasks).entrySet()) {
            entry.getValue().cancel(true);
            this.scheduledTasks.remove(entry.getKey());
        }
    }
}
