/*
 * Turns battery events into slot writes and commits queued battery devices. send and sendAll drop
 * events whose origin source is not 1, resolve the device, and check that it is a battery that
 * passes the filter. They then set currentDevice only while dispatching, so each visit method can
 * reach that device's writer. Logical ids enter pendingIds through queueDevice and registry
 * updates, and sendPending looks each one up in the battery store and commits its writer. start
 * registers with the registry and subscribes to deadline changes, and stop undoes both, so the two
 * are meant to be called as a pair.
 */
package app.device2;

import com.google.common.base.Preconditions;

import collections.SetFactory;

import app.ble.event.AtteEvent;
import app.ble.event.BleEventAdapter;
import app.ble.event.CapacityEvent;
import app.ble.event.CycleCountEvent;
import app.ble.event.CurrentEvent;
import app.ble.event.ReportEvent;
import app.ble.event.SignalEvent;
import app.ble.event.StateOfChargeEvent;
import app.ble.event.VoltageEvent;
import app.ble.event.VoltagesEvent;

import app.battery2.BatteryDevice;
import app.battery2.BatteryStore;

import app.connection.SessionRegistry;

import app.event.visit.EventVisitor;
import app.event.visit.FlagEvent;
import app.event.visit.TemperatureQuadEvent;
import app.event.visit.StateEvent;
import app.event.visit.TemperatureArrayEvent;

import app.hub.HubRemoteId;

import app.protocol2.ComponentLookup;
import app.protocol2.DataEntry;
import app.protocol2.EventSink;
import app.protocol2.TimedEvent;

import app.reflect.Bindings;
import app.reflect.DeviceState;

import device.DeviceCategory;
import device.HostedDevice;
import device.PhysicalDeviceType;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Optional;

import java.util.Set;

/**
 * Routes battery events into numbered slot writes on a ValueWriter. The slot usually depends on
 * both the event and the physical type. For example, state of charge goes to slot 5 on
 * ValbeVex and slot 6 on SmartLiBms. Any type a visitor does not list throws
 * IllegalStateException.
 */
public final class BatteryController extends BleEventAdapter implements EventSink, EventVisitor {

    /**
     * Device whose events are being dispatched. It is non-null only inside send or sendAll, and
     * every visit method reads it through requireCurrentDevice.
     */
    private HostedDevice currentDevice;
    /**
     * Answers find lookups and is built from this instance and EventVisitor.class.
     */
    private final ComponentLookup binder = ComponentLookup.of(this, EventVisitor.class);

    /**
     * Keeps pendingIds in step with the registry, for battery devices only. A created or added
     * device leaves the queue. An updated device that passes the filter joins it and triggers an
     * immediate flush of the whole queue.
     */
    private final SessionRegistry.RegistryListener listener = new SessionRegistry.NoOpRegistryListener() {
        @Override
        public void onCreated(HostedDevice device) {
            if (device.getCategory() != DeviceCategory.Battery) return;
            pendingIds.remove(device.getLogicalId());
        }

        @Override
        public void onAdded(HostedDevice device) {
            if (device.getCategory() != DeviceCategory.Battery) return;
            pendingIds.remove(device.getLogicalId());
        }

        @Override
        public void onUpdated(HostedDevice device) {
            if (device.getCategory() != DeviceCategory.Battery) return;
            // A device the filter rejects is neither queued nor flushed.
            if (!deviceFilter.accepts(device)) return;
            pendingIds.add(device.getLogicalId());
            sendPending();
        }
    };

    private final DeviceLookup deviceLookup;
    private final DeviceFilter deviceFilter;
    private final WriterFactory writerFactory;
    /**
     * Logical ids waiting to be committed. Because this is a set, queuing the same id twice leaves
     * one entry. sendPending never removes ids, so they stay until onCreated or onAdded removes
     * them, and every flush commits them again.
     */
    private final Set pendingIds;
    /**
     * Holds the deadline subscription made in start; stop clears it.
     */
    private final CompositeDisposable subscriptions;
    private final SessionRegistry deviceRegistry;
    private final BatteryStore infoStore;
    private final DeviceState settings;

    public BatteryController(DeviceLookup deviceLookup,
                             DeviceFilter deviceFilter,
                             WriterFactory writerFactory,
                             SessionRegistry deviceRegistry,
                             BatteryStore infoStore,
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
     * Static entry point that queues a device's logical id. Nothing is committed until the next
     * flush.
     */
    public static void queueDevice(BatteryController controller, HostedDevice device) {
        controller.addPending(device);
    }

    /**
     * Commits each queued id the battery store can resolve, stamped with the current time and with
     * the next deadline cast to HubRemoteId, or null when there is none. Ids the store cannot
     * resolve are skipped but stay queued. Example: with ids A and B queued and only A in the
     * store, one commit is made, for A.
     */
    private void sendPending() {
        for (var id : pendingIds) {
            var maybeResult = infoStore.findDeviceInProfile((String) id);
            if (maybeResult.isPresent()) {
                BatteryDevice result = (BatteryDevice) maybeResult.get();
                var writer = writerFactory.writerFor(result);
                writer.commit(System.currentTimeMillis(), (HubRemoteId) settings.getNextDeadline().orElse(null));
            }
        }
    }

    private static boolean isBattery(HostedDevice device) {
        return device.getCategory() == DeviceCategory.Battery;
    }

    private void addPending(HostedDevice device) {
        pendingIds.add(device.getLogicalId());
    }

    /**
     * Handles deadline emissions: the emitted value is ignored and the whole queue is flushed.
     */
    private void onTick(Object it) {
        sendPending();
    }

    /**
     * Registers with the registry and adds the listener. It then hands each active session that is
     * a battery and passes the filter to a DeviceConsumer. After that it flushes once if
     * conditions allow, and finally subscribes so that later deadline emissions flush again.
     */
    public void start() {
        deviceRegistry.notifyUpdated(DeviceCategory.Battery, this);
        deviceRegistry.addListener(listener);
        deviceRegistry.activeSessions().stream()
                .filter(BatteryController::isBattery)
                .filter(deviceFilter::accepts)
                .forEach(new DeviceConsumer(this));

        // The first flush needs both visibility and a present deadline. After that, onTick flushes
        // on every emission without checking visibility.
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
     * Reverses start: notifies the registry, removes the listener and disposes the deadline
     * subscription. pendingIds is left as it is.
     */
    public void stop() {
        deviceRegistry.notifyCreated(DeviceCategory.Battery, this);
        deviceRegistry.removeListener(listener);
        subscriptions.clear();
    }

    /**
     * Throws IllegalStateException when a visit method runs outside send or sendAll, because only
     * those two set currentDevice.
     */
    private HostedDevice requireCurrentDevice() {
        if (currentDevice == null) {
            throw new IllegalStateException();
        }
        return currentDevice;
    }

    /**
     * Maps the event origin to a device and throws IllegalStateException if it is not a battery. A
     * mismatched origin therefore fails the whole dispatch instead of being skipped.
     */
    private HostedDevice resolveDevice(TimedEvent event) {
        HostedDevice device = deviceLookup.find(event.getOrigin());
        Preconditions.checkState(device.getCategory() == DeviceCategory.Battery);
        return device;
    }

    @Override
    public void sendAll(TimedEvent... events) {
        // An empty array throws IllegalArgumentException. Only the first event's origin is checked
        // and resolved, and every event in the batch is written against that one device. Example:
        // in a batch of three events, all three are applied in order to the writer of the first
        // event's device.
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
        // currentDevice is set only for the loop and reset afterwards, so a visit outside a
        // dispatch fails in requireCurrentDevice.
        currentDevice = device;
        for (TimedEvent event : events) {
            event.apply(this);
        }
        currentDevice = null;
    }

    /**
     * Single-event form of sendAll, with the same source check, category check and filter.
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

    @Override
    public void visitReport(ReportEvent event) {
        // Only ValbeVex carries reports; they go to slot 4.
        super.visitReport(event);
        HostedDevice device = requireCurrentDevice();
        ValueWriter writer = writerFactory.writerFor(device);
        // The index is used only by ValbeVex. Every other type, including SmartLiBms, throws
        // instead of writing.
        int index = 4;
        switch (device.getPhysicalDevice().getType()) {
            case ValbeVex:
                writer.writeState(index, event.getTimestamp(), event.getReport());
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + device.getPhysicalDevice().getType());
        }
    }

    /**
     * Writes the four values to slots 15 to 18 in order, with one shared timestamp. There is no
     * type switch, so every battery type uses these slots.
     */
    @Override
    public void visitTemperatureQuadEvent(TemperatureQuadEvent event) {
        HostedDevice device = requireCurrentDevice();
        ValueWriter writer = writerFactory.writerFor(device);
        writer.writeState(15, event.getTimestamp(), event.getFirst());
        writer.writeState(16, event.getTimestamp(), event.getSecond());
        writer.writeState(17, event.getTimestamp(), event.getThird());
        writer.writeState(18, event.getTimestamp(), event.getFourth());
    }

    /**
     * Only SmartLiBms is handled. Its array goes to slot 5 through writeModes, and any other type
     * throws.
     */
    @Override
    public void visitTemperatureArrayEvent(TemperatureArrayEvent event) {
        HostedDevice device = requireCurrentDevice();
        ValueWriter writer = writerFactory.writerFor(device);
        int index = 5;
        switch (device.getPhysicalDevice().getType()) {
            case SmartLiBms:
                writer.writeModes(index, event.getTimestamp(), event.getValues());
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + device.getPhysicalDevice().getType());
        }
    }

    /**
     * Written to slot 10 for every type, with no type switch.
     */
    @Override
    public void visitStateEvent(StateEvent event) {
        HostedDevice device = requireCurrentDevice();
        ValueWriter writer = writerFactory.writerFor(device);
        writer.writeBoolean(10, event.getTimestamp(), event.isFlag());
    }

    /**
     * Written to slot 9 for every type, with no type switch.
     */
    @Override
    public void visitFlagEvent(FlagEvent event) {
        HostedDevice device = requireCurrentDevice();
        ValueWriter writer = writerFactory.writerFor(device);
        writer.writeBoolean(9, event.getTimestamp(), event.isFlag());
    }

    @Override
    public void visitStateOfCharge(StateOfChargeEvent event) {
        // As in the other overrides here, the adapter's handler runs before the write, so if it
        // throws, nothing is written.
        super.visitStateOfCharge(event);
        HostedDevice device = requireCurrentDevice();
        ValueWriter writer = writerFactory.writerFor(device);
        switch (device.getPhysicalDevice().getType()) {
            case ValbeVex:
                writer.writeInt(5, event.getTimestamp(), event.getPercent());
                return;
            case SmartLiBms:
                writer.writeInt(6, event.getTimestamp(), event.getPercent());
                return;
            default:
                throw new IllegalStateException("Unexpected value: " + device.getPhysicalDevice().getType());
        }
    }

    /**
     * Both handled types write the millivolt reading to slot 2.
     */
    @Override
    public void visitVoltage(VoltageEvent event) {
        super.visitVoltage(event);
        HostedDevice device = requireCurrentDevice();
        ValueWriter writer = writerFactory.writerFor(device);
        int index = 2;
        switch (device.getPhysicalDevice().getType()) {
            case SmartLiBms:
            case ValbeVex:
                writer.writeInt(index, event.getTimestamp(), event.getMillivolts());
                return;
            default:
                throw new IllegalStateException("Unexpected value: " + device.getPhysicalDevice().getType());
        }
    }

    /**
     * The voltage list is unboxed into an int array, so a null element throws
     * NullPointerException. SmartLiBms writes the array to slot 3 and ValbeVex to slot 12.
     */
    @Override
    public void visitVoltages(VoltagesEvent event) {
        super.visitVoltages(event);
        HostedDevice device = requireCurrentDevice();
        ValueWriter writer = writerFactory.writerFor(device);
        PhysicalDeviceType type = device.getPhysicalDevice().getType();
        switch (type) {
            case SmartLiBms:
                writer.writeIntArray(3, event.getTimestamp(), event.getVoltages().stream().mapToInt(i -> i).toArray());
                break;
            case ValbeVex:
                writer.writeIntArray(12, event.getTimestamp(), event.getVoltages().stream().mapToInt(i -> i).toArray());
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }
    }

    /**
     * Both handled types write signal strength to slot 1.
     */
    @Override
    public void visitSignal(SignalEvent event) {
        super.visitSignal(event);
        HostedDevice device = requireCurrentDevice();
        ValueWriter writer = writerFactory.writerFor(device);
        int index = 1;
        switch (device.getPhysicalDevice().getType()) {
            case SmartLiBms:
            case ValbeVex:
                writer.writeKind(index, event.getTimestamp(), event.getSignal());
                return;
            default:
                throw new IllegalStateException("Unexpected value: " + device.getPhysicalDevice().getType());
        }
    }

    /**
     * Milliamps go to slot 3 on ValbeVex and to slot 4 on SmartLiBms.
     */
    @Override
    public void visitCurrent(CurrentEvent event) {
        super.visitCurrent(event);
        HostedDevice device = requireCurrentDevice();
        ValueWriter writer = writerFactory.writerFor(device);
        switch (device.getPhysicalDevice().getType()) {
            case ValbeVex:
                writer.writeInt(3, event.getTimestamp(), event.getMilliamps());
                return;
            case SmartLiBms:
                writer.writeInt(4, event.getTimestamp(), event.getMilliamps());
                return;
            default:
                throw new IllegalStateException("Unexpected value: " + device.getPhysicalDevice().getType());
        }
    }

    /**
     * Cycle count goes to slot 8 on ValbeVex and to slot 13 on SmartLiBms.
     */
    @Override
    public void visitCycleCount(CycleCountEvent event) {
        super.visitCycleCount(event);
        HostedDevice device = requireCurrentDevice();
        ValueWriter writer = writerFactory.writerFor(device);
        switch (device.getPhysicalDevice().getType()) {
            case ValbeVex:
                writer.writeInt(8, event.getTimestamp(), event.getCycles());
                return;
            case SmartLiBms:
                writer.writeInt(13, event.getTimestamp(), event.getCycles());
                return;
            default:
                throw new IllegalStateException("Unexpected value: " + device.getPhysicalDevice().getType());
        }
    }

    /**
     * Example: a SmartLiBms event with kind 2 writes its milliamp-hours to slot 14, and the same
     * event from ValbeVex writes to slot 9.
     */
    @Override
    public void visitCapacity(CapacityEvent event) {
        super.visitCapacity(event);
        HostedDevice device = requireCurrentDevice();
        ValueWriter writer = writerFactory.writerFor(device);
        PhysicalDeviceType type = device.getPhysicalDevice().getType();
        // The kind selects the slot: 0, 1 and 2 map to 10, 6 and 9 on ValbeVex, and to 11, 7
        // and 14 on SmartLiBms. Any other kind throws. Every inner branch returns or throws, so
        // the ValbeVex case never falls through into SmartLiBms.
        switch (type) {
            case ValbeVex:
                int kind = event.getKind();
                switch (kind) {
                    case 0:
                        writer.writeInt(10, event.getTimestamp(), event.getMilliampHours());
                        return;
                    case 1:
                        writer.writeInt(6, event.getTimestamp(), event.getMilliampHours());
                        return;
                    case 2:
                        writer.writeInt(9, event.getTimestamp(), event.getMilliampHours());
                        return;
                    default:
                        throw new IllegalStateException("Unexpected value: " + event.getKind());
                }

            case SmartLiBms:
                // kind was declared in the ValbeVex case; switch cases share one scope, but
                // the variable must be assigned again here before use.
                kind = event.getKind();
                switch (kind) {
                    case 0:
                        writer.writeInt(11, event.getTimestamp(), event.getMilliampHours());
                        return;
                    case 1:
                        writer.writeInt(7, event.getTimestamp(), event.getMilliampHours());
                        return;
                    case 2:
                        writer.writeInt(14, event.getTimestamp(), event.getMilliampHours());
                        return;
                    default:
                        throw new IllegalStateException("Unexpected value: " + event.getKind());
                }

            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }
    }

    /**
     * Minutes go to slot 7 on ValbeVex and to slot 8 on SmartLiBms.
     */
    @Override
    public void visitAtte(AtteEvent event) {
        super.visitAtte(event);
        HostedDevice device = requireCurrentDevice();
        ValueWriter writer = writerFactory.writerFor(device);
        switch (device.getPhysicalDevice().getType()) {
            case ValbeVex:
                writer.writeInt(7, event.getTimestamp(), event.getMinutes());
                return;
            case SmartLiBms:
                writer.writeInt(8, event.getTimestamp(), event.getMinutes());
                return;
            default:
                throw new IllegalStateException("Unexpected value: " + device.getPhysicalDevice().getType());
        }
    }

    /**
     * Supplies a device's writer. Each visit method asks for it again instead of caching it.
     */
    public interface WriterFactory {

        ValueWriter writerFor(HostedDevice device);

    }

    /**
     * Consulted by send, sendAll, start and the listener's onUpdated. Events from a rejected
     * device are dropped without error.
     */
    public interface DeviceFilter {

        boolean accepts(HostedDevice device);

    }

    /**
     * Maps an event origin to its device. resolveDevice calls getCategory on the result, so the
     * lookup must return a battery device for a battery origin.
     */
    public interface DeviceLookup {

        HostedDevice find(DataEntry origin);

    }

}
