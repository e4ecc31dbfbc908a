/*
 * Turns switcher events into slot writes and commits queued switcher devices. It follows the same
 * dispatch, queue and start/stop flow as the battery controller, but keys on the Switcher category
 * and the device repository. Toggle, signal and profile events write to fixed slots with no
 * device-type switch, and unknown indices are ignored instead of thrown. On start it also writes
 * each queued switcher's stored schedules to slots 4 to 11, the same slots that profile events
 * use.
 */
package app.device2;

import com.google.common.base.Preconditions;

import collections.SetFactory;

import app.bluetooth.switcher.SwitcherSessionConfig;

import app.connection.SessionRegistry;

import app.devices5.DeviceRepository;
import app.devices5.Switcher;

import app.events3.ProfileEvent;
import app.events3.EventVisitor;
import app.events3.ToggleEvent;

import app.hub.HubRemoteId;

import app.protocol2.ComponentLookup;
import app.protocol2.DataEntry;
import app.protocol2.EventSink;
import app.protocol2.TimedEvent;

import app.reflect.Bindings;
import app.reflect.DeviceState;

import app.ble.event.BleEventAdapter;
import app.ble.event.SignalEvent;

import device.DeviceCategory;
import device.HostedDevice;

import io.reactivex.disposables.CompositeDisposable;

import java.time.LocalTime;
import java.util.Optional;

import java.util.Set;
import java.util.function.LongFunction;

public class SwitcherController extends BleEventAdapter implements EventSink, EventVisitor {

    /**
     * Set only while send or sendAll dispatches; visit methods read it through
     * requireCurrentDevice.
     */
    private HostedDevice currentDevice;
    private final ComponentLookup binder = ComponentLookup.of(this, EventVisitor.class);

    /**
     * Same queue rules as the battery listener, applied to the Switcher category.
     */
    private final SessionRegistry.RegistryListener listener = new SessionRegistry.NoOpRegistryListener() {
        @Override
        public void onCreated(HostedDevice device) {
            if (device.getCategory() != DeviceCategory.Switcher) return;
            pendingIds.remove(device.getLogicalId());
        }

        @Override
        public void onAdded(HostedDevice device) {
            if (device.getCategory() != DeviceCategory.Switcher) return;
            pendingIds.remove(device.getLogicalId());
        }

        @Override
        public void onUpdated(HostedDevice device) {
            if (device.getCategory() != DeviceCategory.Switcher) return;
            if (!deviceFilter.accepts(device)) return;
            pendingIds.add(device.getLogicalId());
            sendPending();
        }
    };


    private final DeviceLookup deviceLookup;
    private final DeviceFilter deviceFilter;
    private final WriterFactory writerFactory;
    /**
     * Logical ids waiting to be committed. Duplicates collapse, and sendPending never removes an
     * id.
     */
    private final Set pendingIds;
    private final CompositeDisposable subscriptions;
    private final SessionRegistry deviceRegistry;
    /**
     * Resolves a logical id to a stored switcher record that carries its schedule list.
     */
    private final DeviceRepository infoStore;
    private final DeviceState settings;

    public SwitcherController(DeviceLookup deviceLookup,
                              DeviceFilter deviceFilter,
                              WriterFactory writerFactory,
                              SessionRegistry deviceRegistry,
                              DeviceRepository infoStore,
                              DeviceState settings) {
        this.deviceLookup = deviceLookup;
        this.deviceFilter = deviceFilter;
        this.writerFactory = writerFactory;
        pendingIds = SetFactory.newSet();
        subscriptions = new CompositeDisposable();
        this.deviceRegistry = deviceRegistry;
        this.infoStore = infoStore;
        this.settings = settings;
    }

    /**
     * Static entry point that only queues the id. Writes and commits happen later, in start or a
     * flush.
     */
    public static void queueDevice(SwitcherController controller, HostedDevice device) {
        controller.addPending(device);
    }

    /**
     * Commits each queued id that the repository resolves, using the current time and the next
     * deadline, or null when there is none. Unresolved ids are skipped and stay queued.
     */
    private void sendPending() {
        for (var id : pendingIds) {
            var maybeResult = infoStore.findSwitcherFor((String) id);
            if (maybeResult.isPresent()) {
                // Written fully qualified because the record type has the same simple name as this
                // class.
                app.devices5.SwitcherController result = (app.devices5.SwitcherController) maybeResult.get();
                var writer = writerFactory.writerFor(result);
                writer.commit(System.currentTimeMillis(), (HubRemoteId) settings.getNextDeadline().orElse(null));
            }
        }
    }

    /**
     * Writes one switcher's stored schedule. Index 1 fills slots 4 to 7 and index 2 fills slots 8
     * to 11, each as action, time, action, time, and other indices are skipped. All writes share
     * one wall-clock timestamp, and this method never calls commit. An id the repository does not
     * know writes nothing.
     */
    private void sendSchedules(String id) {
        var maybeResult = infoStore.findSwitcherFor(id);
        if (maybeResult.isPresent()) {
            app.devices5.SwitcherController result = (app.devices5.SwitcherController) maybeResult.get();
            var writer = writerFactory.writerFor(result);
            long ts = System.currentTimeMillis();
            LongFunction<LocalTime> fn = SwitcherController::toLocalTime;
            for (Switcher sc : (java.util.List<Switcher>) result.getSwitcherList()) {
                switch (sc.getSwitcherIndex()) {
                    case 1:
                        writer.writeInt(4, ts, sc.getAction1());
                        writer.writeTime(5, ts, fn.apply(sc.getActionTime1()));
                        writer.writeInt(6, ts, sc.getAction2());
                        writer.writeTime(7, ts, fn.apply(sc.getActionTime2()));
                        break;
                    case 2:
                        writer.writeInt(8, ts, sc.getAction1());
                        writer.writeTime(9, ts, fn.apply(sc.getActionTime1()));
                        writer.writeInt(10, ts, sc.getAction2());
                        writer.writeTime(11, ts, fn.apply(sc.getActionTime2()));
                        break;
                }
            }
        }
    }

    // Converts milliseconds of the day into a time of day.
    private static LocalTime toLocalTime(long millis) {
        // Example: 3,600,000 ms becomes 3,600,000,000,000 ns, which is 01:00. A negative value, or
        // one of 86,400,000 ms or more, makes ofNanoOfDay throw DateTimeException.
        return LocalTime.ofNanoOfDay(millis * 1000000);
    }

    private static boolean isSwitcher(HostedDevice device) {
        return device.getCategory() == DeviceCategory.Switcher;
    }

    private void addPending(HostedDevice device) {
        pendingIds.add(device.getLogicalId());
    }

    private void onTick(Object it) {
        sendPending();
    }

    /**
     * Order matters here. Active switchers go to DeviceUpdateConsumer before the schedule loop, so
     * any ids queued during that step also get their schedules written in this call.
     */
    public void start() {
        deviceRegistry.notifyUpdated(DeviceCategory.Switcher, this);
        deviceRegistry.addListener(listener);
        deviceRegistry.activeSessions().stream()
                .filter(SwitcherController::isSwitcher)
                .filter(deviceFilter::accepts)
                .forEach(new DeviceUpdateConsumer(this));

        for (var id : pendingIds) {
            sendSchedules((String) id);
        }

        // The first flush needs visibility and a present deadline. Later flushes come from onTick
        // on every emission.
        if (settings.isVisible()) {
            if (settings.getNextDeadline().isPresent()) {
                sendPending();
            }
        }
        subscriptions.add(
                settings.getSubject()
                        .map(Bindings.bind(settings, state -> state.getNextDeadline()))
                        .subscribe(this::onTick)
        );
    }

    /**
     * Reverses start and disposes the subscription. Queued ids are kept.
     */
    public void stop() {
        deviceRegistry.notifyCreated(DeviceCategory.Switcher, this);
        deviceRegistry.removeListener(listener);
        subscriptions.clear();
    }

    /**
     * Throws IllegalStateException when a visit runs outside send or sendAll.
     */
    private HostedDevice requireCurrentDevice() {
        if (currentDevice == null) {
            throw new IllegalStateException();
        }
        return currentDevice;
    }

    /**
     * Throws IllegalStateException if the origin resolves to a device that is not a switcher.
     */
    private HostedDevice resolveDevice(TimedEvent event) {
        HostedDevice device = deviceLookup.find(event.getOrigin());
        Preconditions.checkState(device.getCategory() == DeviceCategory.Switcher);
        return device;
    }

    @Override
    public void sendAll(TimedEvent... events) {
        // An empty array throws IllegalArgumentException. Every event is applied against the
        // device of the first event's origin.
        Preconditions.checkArgument(events.length > 0, "No events is received");
        TimedEvent first = events[0];
        // Only events whose origin reports source 1 are handled.
        if (first.getOrigin().getSource() != 1) {
            return;
        }
        HostedDevice device = resolveDevice(first);
        if (!deviceFilter.accepts(device)) {
            return;
        }
        currentDevice = device;
        for (TimedEvent event : events) {
            event.apply(this);
        }
        currentDevice = null;
    }

    /**
     * Single-event form of sendAll, with the same checks.
     */
    @Override
    public void send(TimedEvent event) {
        if (event.getOrigin().getSource() != 1) {
            return;
        }
        HostedDevice device = resolveDevice(event);
        if (!deviceFilter.accepts(device)) {
            return;
        }
        currentDevice = device;
        event.apply(this);
        currentDevice = null;
    }

    @Override
    public Optional find(Class type) {
        return binder.find(type);
    }

    /**
     * Value 1 writes the enabled flag to slot 2 and value 2 writes it to slot 3. Any other value
     * is ignored without error.
     */
    @Override
    public void visitToggle(ToggleEvent event) {
        HostedDevice device = requireCurrentDevice();
        ValueWriter writer = writerFactory.writerFor(device);

        switch (event.getValue()) {
            case 1:
                writer.writeBoolean(2, event.getTimestamp(), event.isEnabled());
                break;
            case 2:
                writer.writeBoolean(3, event.getTimestamp(), event.isEnabled());
                break;
            default:
                break;
        }
    }

    /**
     * Writes slot 1 for every switcher, with no type switch.
     */
    @Override
    public void visitSignal(SignalEvent event) {
        super.visitSignal(event);
        HostedDevice device = requireCurrentDevice();
        ValueWriter writer = writerFactory.writerFor(device);
        int index = 1;
        writer.writeKind(index, event.getTimestamp(), event.getSignal());
    }

    /**
     * Uses the same slot layout as sendSchedules, but from a live profile. Action slot 1 maps
     * entries 1 and 2 to slots 4/5 and 6/7, and action slot 2 maps them to 8/9 and 10/11, each as
     * type then time. Unknown indices are skipped. Example: slot 2, entry 1 writes its type to 8
     * and its time to 9. Map values of another class throw ClassCastException.
     */
    @Override
    public void visitProfile(ProfileEvent event) {
        HostedDevice device = requireCurrentDevice();
        ValueWriter writer = writerFactory.writerFor(device);

        for (var value : event.getPayload().getActions().values()) {
            SwitcherSessionConfig.SwitcherSlot slot = (SwitcherSessionConfig.SwitcherSlot) value;
            switch (slot.getIndex()) {
                case 1:
                    for (var entryValue : slot.getEntries().values()) {
                        SwitcherSessionConfig.SwitcherActionEntry entry = (SwitcherSessionConfig.SwitcherActionEntry) entryValue;
                        switch (entry.getIndex()) {
                            case 1:
                                writer.writeInt(4, event.getTimestamp(), entry.getType());
                                writer.writeTime(5, event.getTimestamp(), entry.getTime());
                                break;
                            case 2:
                                writer.writeInt(6, event.getTimestamp(), entry.getType());
                                writer.writeTime(7, event.getTimestamp(), entry.getTime());
                                break;
                        }
                    }
                    break;
                case 2:
                    for (var entryValue : slot.getEntries().values()) {
                        SwitcherSessionConfig.SwitcherActionEntry entry = (SwitcherSessionConfig.SwitcherActionEntry) entryValue;
                        switch (entry.getIndex()) {
                            case 1:
                                writer.writeInt(8, event.getTimestamp(), entry.getType());
                                writer.writeTime(9, event.getTimestamp(), entry.getTime());
                                break;
                            case 2:
                                writer.writeInt(10, event.getTimestamp(), entry.getType());
                                writer.writeTime(11, event.getTimestamp(), entry.getTime());
                                break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Supplies a device's writer. Each visit method and flush asks for it again.
     */
    public interface WriterFactory {

        ValueWriter writerFor(HostedDevice device);

    }

    /**
     * Gates send, sendAll, start and the listener's onUpdated. Rejected devices are dropped
     * without error.
     */
    public interface DeviceFilter {

        boolean accepts(HostedDevice device);

    }

    /**
     * Maps an event origin to its device, which resolveDevice requires to be a switcher.
     */
    public interface DeviceLookup {

        HostedDevice find(DataEntry origin);

    }

}
