package app.device2;

import app.battery3.BatteryStatus;
import app.ble.event.BleEventAdapter;
import app.ble.event.SignalEvent;
import app.ble.event.VoltageEvent;
import app.connection.SessionRegistry;
import app.hub.HubRemoteId;
import app.protocol2.EventSink;
import app.protocol2.TimedEvent;
import app.reflect.Bindings;
import app.reflect.DeviceState;
import app.voltmeter3.ProfileService;
import app.voltmeter3.VoltmeterDevice;
import device.DeviceCategory;
import device.HostedDevice;
import device.registry.DeviceRegistry;

import com.google.common.base.Preconditions;

import java.util.Optional;
import java.util.Set;

import collections.SetFactory;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Collects the voltmeters' data for the realtime upload, as BatteryController does for the
 * batteries. Slots of the voltmeter record: signal (1) and voltage (2) come from the sessions'
 * events; battery type (3), capacity (4) and smart state-of-charge estimation (5) from the stored
 * voltmeter; charge state (6), state of charge (7) and whether it is defined (8) from the
 * voltmeter status registry. Every voltmeter written to is committed with the next deadline on
 * each emission of the settings subject.
 */
public final class SwitcherCoordinator extends BleEventAdapter implements EventSink {

    public interface DeviceFilter {
        boolean accepts(HostedDevice device);
    }

    public interface WriterFactory {
        ValueWriter writerFor(HostedDevice device);
    }

    private final ProfileService voltmeters;
    private final DeviceFilter deviceFilter;
    private final WriterFactory writerFactory;
    private final SessionRegistry sessions;
    private final DeviceState settings;
    private final DeviceRegistry statuses;
    /**
     * Logical ids of the voltmeters written to; each flush commits all of them.
     */
    private final Set pendingIds;
    private final CompositeDisposable subscriptions;
    /**
     * Set only while send or sendAll runs.
     */
    private HostedDevice currentDevice;

    private final DeviceRegistry.Listener statusListener = this::onStateChanged;

    private final ProfileService.ProfileListener settingsListener = new ProfileService.ProfileListener() {
        @Override
        public void onProfileAdded(String name) {
            onStateChanged(name);
        }

        @Override
        public void onProfileRemoved(String name) {
            pendingIds.remove(name);
        }
    };

    public SwitcherCoordinator(ProfileService voltmeters,
                               DeviceFilter deviceFilter,
                               WriterFactory writerFactory,
                               SessionRegistry sessions,
                               DeviceState settings,
                               DeviceRegistry statuses) {
        this.voltmeters = voltmeters;
        this.deviceFilter = deviceFilter;
        this.writerFactory = writerFactory;
        this.sessions = sessions;
        this.settings = settings;
        this.statuses = statuses;
        this.pendingIds = SetFactory.newSet();
        this.subscriptions = new CompositeDisposable();
    }

    /**
     * Static entry point to writeStoredState, for DeviceConsumer2.
     */
    public static void onDeviceAdded(SwitcherCoordinator coordinator, HostedDevice device) {
        coordinator.writeStoredState((VoltmeterDevice) device);
    }

    private static boolean isVoltmeter(HostedDevice device) {
        return device.getCategory() == DeviceCategory.Voltmeter;
    }

    public void start() {
        sessions.notifyUpdated(DeviceCategory.Voltmeter, this);
        statuses.addListener(statusListener);
        voltmeters.addListener(settingsListener);
        // Voltmeters already connected get their stored settings and state at once.
        sessions.activeSessions().stream()
                .filter(SwitcherCoordinator::isVoltmeter)
                .filter(deviceFilter::accepts)
                .forEach(new DeviceConsumer2(this));
        if (settings.isVisible() && settings.getNextDeadline().isPresent()) {
            sendPending();
        }
        subscriptions.add(settings.getSubject()
                .map(Bindings.bind(settings, DeviceState::getNextDeadline))
                .subscribe(this::onTick));
    }

    public void stop() {
        sessions.notifyCreated(DeviceCategory.Voltmeter, this);
        statuses.removeListener(statusListener);
        voltmeters.removeListener(settingsListener);
        subscriptions.clear();
    }

    private void onTick(Object tick) {
        sendPending();
    }

    /**
     * Voltmeters no longer stored are skipped.
     */
    private void sendPending() {
        for (Object id : pendingIds) {
            Optional<VoltmeterDevice> voltmeter = voltmeters.findProfileByName((String) id);
            if (voltmeter.isPresent()) {
                writerFactory.writerFor(voltmeter.get())
                        .commit(System.currentTimeMillis(), (HubRemoteId) settings.getNextDeadline().orElse(null));
            }
        }
    }

    /**
     * A change of a voltmeter's status or of its stored settings; unknown or filtered-out
     * voltmeters are ignored.
     */
    private void onStateChanged(String logicalId) {
        Optional<VoltmeterDevice> voltmeter = voltmeters.findProfileByName(logicalId);
        if (voltmeter.isPresent() && deviceFilter.accepts(voltmeter.get())) {
            writeStoredState(voltmeter.get());
        }
    }

    private void writeStoredState(VoltmeterDevice voltmeter) {
        ValueWriter writer = writerFactory.writerFor(voltmeter);
        long timestamp = System.currentTimeMillis();
        writer.writeInt(3, timestamp, voltmeter.getBatteryType());
        writer.writeInt(4, timestamp, voltmeter.getCapacity());
        writer.writeBoolean(5, timestamp, voltmeter.isSmartSocEstimationEnabled());
        BatteryStatus status = statuses.getDevice(voltmeter.getLogicalId());
        if (status != null) {
            writer.writeInt(6, timestamp, status.getChargingState().ordinal());
            writer.writeInt(7, timestamp, status.getPercentValue());
            // The state of charge is defined while the hub does not report it.
            writer.writeBoolean(8, timestamp, !status.isHubConnected());
        }
        pendingIds.add(voltmeter.getLogicalId());
    }

    private HostedDevice requireCurrentDevice() {
        if (currentDevice == null) {
            throw new IllegalStateException();
        }
        return currentDevice;
    }

    private HostedDevice resolveDevice(TimedEvent event) {
        HostedDevice device = sessions.getSession(event.getOrigin());
        Preconditions.checkState(isVoltmeter(device));
        return device;
    }

    /**
     * Only events from a session (origin source 1) are taken, all written to the device of the
     * first one.
     */
    @Override
    public void sendAll(TimedEvent... events) {
        Preconditions.checkArgument(events.length > 0, "No events is received");
        if (events[0].getOrigin().getSource() != 1) {
            return;
        }
        HostedDevice device = resolveDevice(events[0]);
        if (!deviceFilter.accepts(device)) {
            return;
        }
        currentDevice = device;
        for (TimedEvent event : events) {
            event.apply(this);
        }
        currentDevice = null;
    }

    @Override
    public void send(TimedEvent event) {
        sendAll(event);
    }

    @Override
    public void visitVoltage(VoltageEvent event) {
        HostedDevice device = requireCurrentDevice();
        writerFactory.writerFor(device).writeInt(2, event.getTimestamp(), event.getMillivolts());
        pendingIds.add(device.getLogicalId());
    }

    @Override
    public void visitSignal(SignalEvent event) {
        HostedDevice device = requireCurrentDevice();
        writerFactory.writerFor(device).writeKind(1, event.getTimestamp(), event.getSignal());
        pendingIds.add(device.getLogicalId());
    }
}
