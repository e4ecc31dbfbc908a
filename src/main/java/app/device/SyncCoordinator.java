/*
 * Receives timed device events and writes the values they carry into stored controller, boost,
 * voltmeter and switcher records. An event reaches a visit or listener method by calling apply on
 * this object; that method looks up the hosted device for the event's origin, wraps a small
 * consumer in a DefaultDeviceVisitor and lets the device accept it. The shown consumers call back
 * through a static dispatch method into a private apply method. The update methods compare field
 * by field against the event and save only when something differs. Event kinds with empty handlers
 * are dropped.
 */
package app.device;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.ble.dispatch.BatteryEventListener;
import app.ble.dispatch.ChargeStatusEvent;
import app.ble.dispatch.ThresholdEvent;
import app.ble.event.BleEventAdapter;
import app.bluetooth.switcher.SwitcherSessionConfig;
import app.connection.SessionRegistry;
import app.devices5.DeviceRepository;
import app.devices5.Switcher;
import app.devices5.SwitcherController;
import app.events.BooleanEvent;
import app.events.CountEvent;
import app.events.EventVisitor;
import app.events.ItemEvent;
import app.events.ModelEvent;
import app.events.SensorEvent;
import app.events.TimeRangeEvent;
import app.events.TimestampEvent;
import app.events2.IntEvent;
import app.events2.IntValueEvent;
import app.events2.ListEvent;
import app.events2.MultiEvent;
import app.events2.ObjectEvent;
import app.events2.StringEvent;
import app.events3.ProfileEvent;
import app.events3.ToggleEvent;
import app.braromex.PeldevikBoostSettings;
import app.braromex.ControllerService;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerSettings;
import app.protocol2.ComponentLookup;
import app.protocol2.EventSink;
import app.protocol2.TimedEvent;
import app.voltmeter3.ProfileService;
import app.voltmeter3.VoltmeterDevice;
import device.DefaultDeviceVisitor;
import device.HostedDevice;

/**
 * One object serves as the target of apply calls for several event families; only the kinds it
 * syncs have non-empty handlers.
 */
public final class SyncCoordinator extends BleEventAdapter implements
        EventSink, EventVisitor, app.events2.EventVisitor, app.events3.EventVisitor, BatteryEventListener {

    /**
     * Holds Peldevik controller settings and boost settings, each read and stored by controller
     * identifier.
     */
    private final ControllerService repository;
    /**
     * Finds switchers by logical id and persists switcher controllers whose actions changed.
     */
    private final DeviceRepository templateStore;
    /**
     * Finds voltmeter profiles by name and receives changed voltmeter devices through copyProfile.
     */
    private final ProfileService styleCache;
    /**
     * Built over this object for the four listener interfaces; find answers from it.
     */
    private final ComponentLookup subscriptions;
    /**
     * Maps an event's origin to the hosted device that accepts the visitor.
     */
    private final SessionRegistry resolver;

    public SyncCoordinator(ControllerService repository,
            DeviceRepository templateStore,
            ProfileService styleCache,
            SessionRegistry resolver) {
        this.subscriptions = ComponentLookup.ofAll(
                this,
                Arrays.asList(EventVisitor.class,
                        app.events2.EventVisitor.class,
                        app.events3.EventVisitor.class,
                        BatteryEventListener.class));
        this.repository = repository;
        this.templateStore = templateStore;
        this.styleCache = styleCache;
        this.resolver = resolver;
    }

    /**
     * The static entry points let the consumer classes reach the private apply methods; each one
     * only forwards its arguments.
     */
    public static void dispatchStyleToStored(SyncCoordinator owner, ThresholdEvent event, VoltmeterDevice device) {
        owner.applyStyleToStored(event, device);
    }

    public static void dispatchLevelToRecord(SyncCoordinator owner, IntValueEvent event, PeldevikController o) {
        owner.applyLevelToRecord(event, o);
    }

    /**
     * Reached through PenChangeConsumer, using the profile found in applyStyleToStored.
     */
    public static void dispatchPenToItem(SyncCoordinator owner, ThresholdEvent event, VoltmeterDevice device) {
        owner.applyPenToItem(event, device);
    }

    public static void dispatchWidthToRecord(SyncCoordinator owner, IntEvent event, PeldevikController o) {
        owner.applyWidthToRecord(event, o);
    }

    public static void dispatchTemplateRef(SyncCoordinator owner, ProfileEvent event, SwitcherController o) {
        owner.applyTemplateRef(event, o);
    }

    /**
     * Reached through TemplateChangeConsumer from visitProfile, whereas dispatchTemplateRef leads
     * to the action merge.
     */
    public static void dispatchLinkedToItem(SyncCoordinator owner, ProfileEvent event, SwitcherController o) {
        owner.applyLinkedToItem(event, o);
    }

    public static void dispatchHeadingToRecord(SyncCoordinator owner, CountEvent count, PeldevikController o) {
        owner.applyHeadingToRecord(count, o);
    }

    public static void dispatchFormatToRecord(SyncCoordinator owner, TimeRangeEvent range, PeldevikController o) {
        owner.applyFormatToRecord(range, o);
    }

    /**
     * Returns without effect when no settings exist for the controller. The port type follows the
     * event index, while a null start or end leaves that timer as stored. Example: stored type 2,
     * index 2, null start and a new end give one store with only the off time changed.
     */
    private void applyFormatToRecord(TimeRangeEvent range, PeldevikController o) {
        Optional<PeldevikControllerSettings> result = repository.tryGet(o.getIdentifier());
        if (!result.isPresent()) {
            return;
        }
        PeldevikControllerSettings settings = result.get();
        boolean dirty = false;
        if (settings.getLoadPortControlType() != range.getIndex()) {
            settings.setLoadPortControlType(range.getIndex());
            dirty = true;
        }
        if (range.getStart() != null &&
                !Objects.equals(settings.getTimerOnTime(), range.getStart())) {
            settings.setTimerOnTime(range.getStart());
            dirty = true;
        }
        if (range.getEnd() != null &&
                !Objects.equals(settings.getTimerOffTime(), range.getEnd())) {
            settings.setTimerOffTime(range.getEnd());
            dirty = true;
        }
        if (dirty) {
            repository.storeSettings(o.getIdentifier(), settings);
        }
    }

    /**
     * An equal count leaves the settings unsaved, so repeated identical events cause no writes.
     */
    private void applyHeadingToRecord(CountEvent count, PeldevikController o) {
        Optional<PeldevikControllerSettings> result = repository.tryGet(o.getIdentifier());
        if (!result.isPresent()) {
            return;
        }
        PeldevikControllerSettings settings = result.get();
        boolean dirty = false;
        if (settings.getSystemVoltageType() != count.getCount()) {
            settings.setSystemVoltageType(count.getCount());
            dirty = true;
        }
        if (dirty) {
            repository.storeSettings(o.getIdentifier(), settings);
        }
    }

    private void applyTemplateRef(ProfileEvent event, SwitcherController o) {
        mergeTemplateFields(o, event.getPayload());
    }

    /**
     * If the template store holds no switcher for the logical id, nothing happens.
     */
    private void applyLinkedToItem(ProfileEvent event, SwitcherController o) {
        templateStore.findSwitcherFor(o.getLogicalId())
                .ifPresent(new LinkedItemConsumer(this, event));
    }

    /**
     * A null bound skips capacity or battery type, but the enabled flag is always compared.
     * Example: lower bound 100 against capacity 100, a null upper bound and a differing flag
     * change only the flag and call copyProfile once.
     */
    private void applyPenToItem(ThresholdEvent event, VoltmeterDevice device) {
        boolean dirty = false;
        if (event.getLowerBound() != null) {
            int capacity = event.getLowerBound();
            if (device.getCapacity() != capacity) {
                device.setCapacity(capacity);
                dirty = true;
            }
        }
        if (event.getUpperBound() != null) {
            int batteryType = event.getUpperBound();
            if (device.getBatteryType() != batteryType) {
                device.setBatteryType(batteryType);
                dirty = true;
            }
        }
        if (event.isEnabled() != device.isSmartSocEstimationEnabled()) {
            device.setSmartSocEstimationEnabled(event.isEnabled());
            dirty = true;
        }
        if (dirty) {
            styleCache.copyProfile(device);
        }
    }

    /**
     * Applies the event to the stored profile named by the device identifier, not to the device
     * passed in; with no such profile nothing changes.
     */
    private void applyStyleToStored(ThresholdEvent event, VoltmeterDevice device) {
        styleCache.findProfileByName(device.getIdentifier())
                .ifPresent(new PenChangeConsumer(this, event));
    }

    /**
     * Works on boost settings rather than controller settings: the event size becomes the boost
     * record's system voltage type, stored only when it differs.
     */
    private void applyLevelToRecord(IntValueEvent event, PeldevikController o) {
        Optional<PeldevikBoostSettings> result = repository.findFirstMatch(o.getIdentifier());
        if (result.isEmpty()) {
            return;
        }
        PeldevikBoostSettings record = result.get();
        boolean dirty = false;
        if (record.getSystemVoltageType() != event.getSize()) {
            record.setSystemVoltageType(event.getSize());
            dirty = true;
        }
        if (dirty) {
            repository.storeBoostSettings(o.getIdentifier(), record);
        }
    }

    /**
     * The event value becomes the boost record's controller type; a controller without boost
     * settings ends the call unchanged.
     */
    private void applyWidthToRecord(IntEvent event, PeldevikController o) {
        Optional<PeldevikBoostSettings> result = repository.findFirstMatch(o.getIdentifier());
        if (result.isEmpty()) {
            return;
        }
        PeldevikBoostSettings record = result.get();
        boolean dirty = false;
        if (record.getControllerType() != event.getValue()) {
            record.setControllerType(event.getValue());
            dirty = true;
        }
        if (dirty) {
            repository.storeBoostSettings(o.getIdentifier(), record);
        }
    }

    /**
     * Shared by the six non-empty handlers to find the device that accepts their visitor.
     */
    private HostedDevice resolveHandle(TimedEvent event) {
        return resolver.getSession(event.getOrigin());
    }

    /**
     * Matches template switchers to stored ones by switcher index, copies actions only where they
     * differ and saves the controller once at the end. Example: stored indices 0, 1, 2 and
     * template indices 1, 3 compare only index 1, and index 3 is ignored. Collectors.toMap throws
     * IllegalStateException if two template switchers share an index.
     */
    private void mergeTemplateFields(SwitcherController item, SwitcherSessionConfig template) {
        // Incoming switchers keyed by their switcher index
        Map incoming = (Map) template.createSwitcherList().stream()
                .collect(Collectors.toMap(new SwitcherIndexKey(), Function.identity()));
        boolean dirty = false;
        // A stored switcher with no template entry at its index keeps its actions.
        for (Switcher stored : (List<Switcher>) item.getSwitcherList()) {
            Switcher update = (Switcher) incoming.get(stored.getSwitcherIndex());
            if (update == null) {
                continue;
            }
            if (!stored.hasSameActions(update)) {
                stored.copyActionsFrom(update);
                dirty = true;
            }
        }
        if (dirty) {
            templateStore.updateController(item);
        }
    }

    /**
     * Time-range events go through the battery visitor with FormatChangeConsumer and end in
     * applyFormatToRecord.
     */
    @Override
    public void visitTimeRange(TimeRangeEvent event) {
        resolveHandle(event).accept(DefaultDeviceVisitor.batteryVisitor(new FormatChangeConsumer(this, event)));
    }

    @Override
    public void visitCount(CountEvent event) {
        // Count events end in applyHeadingToRecord by way of HeadingUpdateConsumer.
        resolveHandle(event).accept(DefaultDeviceVisitor.batteryVisitor(new HeadingUpdateConsumer(this, event)));
    }

    @Override
    public void visitSize(IntValueEvent event) {
        // Size events end in applyLevelToRecord by way of RecordRemovalConsumer.
        resolveHandle(event).accept(DefaultDeviceVisitor.batteryVisitor(new RecordRemovalConsumer(this, event)));
    }

    @Override
    public void visitProfile(ProfileEvent event) {
        // Uses the hub visitor; TemplateChangeConsumer leads to applyLinkedToItem, not to the
        // action merge.
        resolveHandle(event).accept(DefaultDeviceVisitor.hubVisitor(new TemplateChangeConsumer(this, event)));
    }

    @Override
    public void visitValue(IntEvent event) {
        resolveHandle(event).accept(DefaultDeviceVisitor.batteryVisitor(new SchedulingConsumer(this, event)));
    }

    @Override
    public void onThreshold(ThresholdEvent e) {
        resolveHandle(e).accept(DefaultDeviceVisitor.meterVisitor(new ResponseConsumer(this, e)));
    }

    /**
     * Applies the events in array order, each dispatching back into this object; an empty array
     * does nothing.
     */
    @Override
    public void sendAll(TimedEvent... events) {
        for (TimedEvent e : events) {
            e.apply(this);
        }
    }

    @Override
    public Optional find(Class nameSig) {
        return subscriptions.find(nameSig);
    }

    /**
     * Single-event form of sendAll.
     */
    @Override
    public void send(TimedEvent event) {
        event.apply(this);
    }

    /**
     * The handlers from here on accept their event kinds but ignore them, so applying such events
     * changes no stored data.
     */
    @Override
    public void visitFlag(BooleanEvent event) {
    }

    @Override
    public void visitInt(app.events.IntEvent event) {
    }

    @Override
    public void visitName(StringEvent event) {
    }

    @Override
    public void visitItem(ItemEvent event) {
    }

    @Override
    public void visitModel(ModelEvent event) {
    }

    @Override
    public void visitSample(MultiEvent event) {
    }

    @Override
    public void visitPayload(ObjectEvent event) {
    }

    @Override
    public void visitSensor(SensorEvent event) {
    }

    @Override
    public void visitToggle(ToggleEvent event) {
    }

    @Override
    public void visitItems(ListEvent event) {
    }

    @Override
    public void visitProfile(app.events.ProfileEvent apply) {
    }

    @Override
    public void visitTimestamp(TimestampEvent apply) {
    }

    @Override
    public void onChargeStatus(ChargeStatusEvent e) {
    }
}
