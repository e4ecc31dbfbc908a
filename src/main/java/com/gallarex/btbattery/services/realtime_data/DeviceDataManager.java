/*
 * Collects attribute snapshots for smart devices and saves them through a Store in batches.
 * Per-family coordinators obtain a lazily built AttributeDataAccumulator for each device through
 * getOrCreateEntry. buildSession wires each accumulator's snapshot subject into an Rx pipeline
 * that collects windows of snapshots, drops empty ones and passes the rest to processSnapshots on
 * the executor. StatusListener, registered in start, reacts to session registry events by sealing
 * or discarding entries and by emitting logical ids on deviceSubject, which feeds each pipeline's
 * windowing. The devices and subscriptions maps share the logical-id key and are filled and
 * emptied together, and stop tears everything down before resetting device state.
 */
package com.gallarex.btbattery.services.realtime_data;

import app.battery2.BatteryStore;
import app.bluetooth.hubs.CloseConsumer;
import app.connection.SessionRegistry;
import app.devices5.DeviceRepository;
import app.device.attributes.ExtendedRecord;
import app.device.attributes.HistoricalData;
import app.device.attributes.Mergeable;
import app.device.attributes.PeldevikAttributes;
import app.device.attributes.PirRecord;
import app.device.attributes.SmartBatAttributes;
import app.device.attributes.SmartLiAttributes;
import app.device.attributes.Store;
import app.device.attributes.SwitcherAttributes;
import app.device.attributes.VoltmeterAttributes;
import app.device2.AttributeDataAccumulator;
import app.device2.BatteryController;
import app.device2.PeldevikDataCollector;
import app.device2.PirDataHandler;
import app.device2.SwitcherController;
import app.device2.SwitcherCoordinator;
import app.device2.ValueWriter;
import app.braromex.ControllerService;
import app.reflect.DeviceState;
import app.stats.StatsHandler;
import app.voltmeter3.ProfileService;

import component.Component;

import device.DeviceCategory;
import device.HostedDevice;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import device.registry.DeviceRegistry;

import com.google.common.base.Preconditions;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.time.Duration;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import remote.DataStore;

import util.RxWindows;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import timber.log.Timber;

public class DeviceDataManager
implements ServerSyncService,
Component {
    /**
     * Passed to every accumulator as its auto-sealing duration, 5000 ms.
     */
    private static final Duration SNAPSHOT_TIMEOUT = Duration.ofSeconds(5L);
    /**
     * Window length for the push pipeline in buildSession, converted there to 7000 ms.
     */
    private static final Duration PUSH_TIMEOUT = Duration.ofSeconds(7L);
    /**
     * A device is handled only when its category is in this set and its physical type is in
     * SMART_TYPES. releaseAllDevices filters by the same two sets.
     */
    private static final Set<DeviceCategory> PUSHABLE_TYPES = ImmutableSet.of(DeviceCategory.Battery, DeviceCategory.PeldevikController, DeviceCategory.Switcher, DeviceCategory.Voltmeter, DeviceCategory.ZalrevelPir);
    /**
     * Guava's ImmutableSet.of takes elements past the sixth as a varargs array, so Voltmeter and
     * ZalrevelPir are members too, eight types in all. Each of them has a branch in
     * buildConfigBuilder, createAttributes, createCodeSupplier and createDeviceFactory.
     */
    private static final Set<PhysicalDeviceType> SMART_TYPES = ImmutableSet.of(PhysicalDeviceType.ValbeVex, PhysicalDeviceType.Peldevik, PhysicalDeviceType.BlackPeldevik, PhysicalDeviceType.PeldevikBoost, PhysicalDeviceType.SmartLiBms, PhysicalDeviceType.SmartSwitcher, new PhysicalDeviceType[]{PhysicalDeviceType.Voltmeter, PhysicalDeviceType.ZalrevelPir});
    /**
     * A single instance, so that stop removes the same listener object that start added.
     */
    private final SessionRegistry.RegistryListener listener = new StatusListener(this);
    private final DeviceCallbacks dataStore;
    private final SessionRegistry connector;
    private final DataStore keyMapper;
    private final SnapshotSource snapshotSource;
    private final Store pusher;
    private final DeviceState scheduler;
    private final Scheduler executor;
    /**
     * One accumulator per logical id. Entries are added only through getOrCreateEntry's
     * computeIfAbsent and removed by StatusListener.onCreated and stop.
     */
    private final Map<String, AttributeDataAccumulator> devices;
    /**
     * One push-pipeline disposable per logical id. It is put in buildSession and removed together
     * with the matching devices entry, which keeps the two maps keyed alike.
     */
    private final Map<String, Disposable> subscriptions;
    /**
     * Carries the logical ids that StatusListener.onAdded emits. deviceStream is its shared view,
     * and each device's pipeline filters it down to its own id.
     */
    private final PublishSubject deviceSubject;
    private final Observable deviceStream;
    private final BatteryController batteryCoordinator;
    private final PeldevikDataCollector peldevikCoordinator;
    private final SwitcherController boostCoordinator;
    private final SwitcherCoordinator switcherCoordinator;
    private final PirDataHandler voltmeterCoordinator;

    /**
     * Field names differ from the parameters they hold: dataStore holds the DeviceCallbacks,
     * keyMapper the DataStore, pusher the Store, and scheduler the DeviceState that arrives as the
     * parameter named pusher.
     */
    public DeviceDataManager(DeviceCallbacks deviceCallbacks, SessionRegistry sessionRegistry, DataStore dataStore, SnapshotSource snapshotSource, Store store, BatteryStore batteryStore, ControllerService controllerService, StatsHandler statsHandler, ProfileService profileService, DeviceRepository deviceRepository, DeviceRegistry deviceRegistry, DeviceState pusher, Scheduler executor) {
        this.dataStore = deviceCallbacks;
        this.connector = sessionRegistry;
        this.keyMapper = dataStore;
        this.snapshotSource = snapshotSource;
        this.pusher = store;
        this.scheduler = pusher;
        this.executor = executor;
        this.devices = new HashMap<String, AttributeDataAccumulator>();
        this.subscriptions = new HashMap<String, Disposable>();
        this.deviceSubject = PublishSubject.create();
        this.deviceStream = this.deviceSubject.share();
        // Each coordinator receives isSupportedDevice as a filter and getOrCreateEntry as its way
        // to reach a device's accumulator, so accumulators are created on first use.
        // SwitcherCoordinator gets the ProfileService and DeviceRegistry instead of a session
        // lookup, and PirDataHandler gets no DeviceState.
        this.batteryCoordinator = new BatteryController(sessionRegistry::getSession, device -> this.isSupportedDevice(device), device -> this.getOrCreateEntry(device), sessionRegistry, batteryStore, pusher);
        this.peldevikCoordinator = new PeldevikDataCollector(sessionRegistry::getSession, device -> this.isSupportedDevice(device), device -> this.getOrCreateEntry(device), sessionRegistry, controllerService, statsHandler, pusher);
        this.boostCoordinator = new SwitcherController(sessionRegistry::getSession, device -> this.isSupportedDevice(device), device -> this.getOrCreateEntry(device), sessionRegistry, deviceRepository, pusher);
        this.switcherCoordinator = new SwitcherCoordinator(profileService, device -> this.isSupportedDevice(device), device -> this.getOrCreateEntry(device), sessionRegistry, pusher, deviceRegistry);
        this.voltmeterCoordinator = new PirDataHandler(sessionRegistry::getSession, device -> this.isSupportedDevice(device), device -> this.getOrCreateEntry(device), sessionRegistry);
    }

    /**
     * Attribute 1 is excluded from both full and partial snapshots for every type. Full snapshots
     * also exclude the type's own code from createCodeSupplier, e.g. 11 for ValbeVex.
     * ZalrevelPir has no code and excludes only 1. Keep these lists in step with createCodeSupplier.
     */
    private AttributeDataAccumulator.Options.OptionsBuilder buildConfigBuilder(HostedDevice hostedDevice) {
        Set<Integer> set;
        // Every type shares the same auto-sealing duration; only the exclusion lists differ below.
        AttributeDataAccumulator.Options.OptionsBuilder optionsBuilder = AttributeDataAccumulator.Options.builder().setAutoSealingDuration(SNAPSHOT_TIMEOUT);
        PhysicalDeviceType physicalDeviceType = hostedDevice.getPhysicalDevice().type();
        if (physicalDeviceType == PhysicalDeviceType.ValbeVex) {
            optionsBuilder.setExcludedFullAttributes(Sets.newHashSet(new Integer[]{1, 11}));
            set = Sets.newHashSet(new Integer[]{1});
        } else if (physicalDeviceType == PhysicalDeviceType.SmartLiBms) {
            optionsBuilder.setExcludedFullAttributes(Sets.newHashSet(new Integer[]{1, 19}));
            set = Sets.newHashSet(new Integer[]{1});
        } else if (physicalDeviceType == PhysicalDeviceType.Peldevik || physicalDeviceType == PhysicalDeviceType.BlackPeldevik) {
            optionsBuilder.setExcludedFullAttributes(Sets.newHashSet(new Integer[]{1, 48}));
            set = Sets.newHashSet(new Integer[]{1});
        } else if (physicalDeviceType == PhysicalDeviceType.PeldevikBoost) {
            optionsBuilder.setExcludedFullAttributes(Sets.newHashSet(new Integer[]{1, 22}));
            set = Sets.newHashSet(new Integer[]{1});
        } else if (physicalDeviceType == PhysicalDeviceType.SmartSwitcher) {
            optionsBuilder.setExcludedFullAttributes(Sets.newHashSet(new Integer[]{1, 12}));
            set = Sets.newHashSet(new Integer[]{1});
        } else if (physicalDeviceType == PhysicalDeviceType.Voltmeter) {
            optionsBuilder.setExcludedFullAttributes(Sets.newHashSet(new Integer[]{1, 9}));
            set = Sets.newHashSet(new Integer[]{1});
        } else if (physicalDeviceType == PhysicalDeviceType.ZalrevelPir) {
            optionsBuilder.setExcludedFullAttributes(Collections.singleton(1));
            set = Collections.singleton(1);
        } else {
            // Only types outside SMART_TYPES reach this throw.
            throw new IllegalStateException("Unexpected value: " + physicalDeviceType);
        }
        // Every branch gives {1} as the partial exclusion list.
        optionsBuilder.setExcludedPartialAttributes(set);
        return optionsBuilder;
    }

    private AttributeDataAccumulator buildSession(HostedDevice hostedDevice) {
        // Both checks pass when computeIfAbsent asks for a new id, as long as any earlier session
        // for that id was removed from both maps, as onCreated and stop do. A leftover
        // subscription without an accumulator would throw IllegalStateException here.
        Preconditions.checkState(!this.devices.containsKey(hostedDevice.getLogicalId()));
        Preconditions.checkState(!this.subscriptions.containsKey(hostedDevice.getLogicalId()));
        PublishSubject snapshotSubject = PublishSubject.create();
        // The accumulator gets its own snapshot subject, a callback that builds a HistoricalData
        // from a timestamp and partial flag, the per-type attribute factory, the code supplier,
        // the options and the executor.
        AttributeDataAccumulator attributeDataAccumulator = new AttributeDataAccumulator(snapshotSubject, (timestamp, partial) -> this.createSnapshotFor(hostedDevice, timestamp, partial), this.createDeviceFactory(hostedDevice), this.createCodeSupplier(hostedDevice), this.buildConfigBuilder(hostedDevice).build(), this.executor);
        // Windows are taken over this device's snapshot subject with PUSH_TIMEOUT in milliseconds,
        // bounded by deviceStream filtered to this logical id. Each window is collected into a
        // list, empty lists are dropped, and non-empty lists are saved via pushSnapshots on the
        // executor.
        Disposable subscription = RxWindows.windowUntil(snapshotSubject, PUSH_TIMEOUT.toMillis(), TimeUnit.MILLISECONDS, this.deviceStream.filter(string -> DeviceDataManager.matchesKey(hostedDevice, (String) string))).flatMapSingle(window -> ((Observable) window).toList()).filter(list -> DeviceDataManager.isNotEmpty((List) list)).observeOn(this.executor).doOnNext(list -> this.pushSnapshots(hostedDevice, (List) list)).subscribe();
        // Put before returning, so that once computeIfAbsent stores the accumulator under the same
        // id, both maps hold the key.
        this.subscriptions.put(hostedDevice.getLogicalId(), subscription);
        return attributeDataAccumulator;
    }

    /**
     * Picks the same class per type as createDeviceFactory, so the data in a built snapshot
     * matches what the accumulator's factory produces. Peldevik and BlackPeldevik share
     * PeldevikAttributes.
     */
    private Mergeable createAttributes(HostedDevice hostedDevice) {
        Mergeable mergeable;
        switch (hostedDevice.getPhysicalDevice().type()) {
            case ValbeVex: {
                mergeable = new SmartBatAttributes();
                break;
            }
            case SmartLiBms: {
                mergeable = new SmartLiAttributes();
                break;
            }
            case Peldevik: 
            case BlackPeldevik: {
                mergeable = new PeldevikAttributes();
                break;
            }
            case PeldevikBoost: {
                mergeable = new ExtendedRecord();
                break;
            }
            case SmartSwitcher: {
                mergeable = new SwitcherAttributes();
                break;
            }
            case Voltmeter: {
                mergeable = new VoltmeterAttributes();
                break;
            }
            case ZalrevelPir: {
                mergeable = new PirRecord();
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown device type");
            }
        }
        return mergeable;
    }

    private HistoricalData buildSnapshot(HostedDevice hostedDevice, long timestamp, boolean partial) {
        // uniqueId is the associationId of the DataStore entry looked up by logical id and
        // category. Timestamp and partial flag pass through from the accumulator's callback, and
        // data is a newly constructed attributes object of the device's type.
        return HistoricalData.builder().uniqueId(this.keyMapper.getOrCreateEntry(hostedDevice.getLogicalId(), hostedDevice.getCategory()).associationId()).timestamp(timestamp).data(this.createAttributes(hostedDevice)).isPartial(partial).build();
    }

    private ValueWriter getOrCreateEntry(HostedDevice hostedDevice) {
        // computeIfAbsent runs DeviceEntryFactory only for a logical id not yet present, building
        // the accumulator and its pipeline. Later calls return the stored accumulator, which the
        // cast hands to coordinators as their ValueWriter.
        return (ValueWriter) this.devices.computeIfAbsent(hostedDevice.getLogicalId(), new DeviceEntryFactory(this, hostedDevice));
    }

    private boolean isSupportedDevice(HostedDevice hostedDevice) {
        // Category Battery with type ValbeVex passes. Category Battery with a type outside
        // SMART_TYPES fails, and so does ValbeVex under a category outside PUSHABLE_TYPES. The
        // check is passed to every coordinator and is what StatusListener calls through
        // isTrackedDevice.
        if (!PUSHABLE_TYPES.contains(hostedDevice.getCategory())) {
            return false;
        }
        return SMART_TYPES.contains(hostedDevice.getPhysicalDevice().type());
    }

    private static boolean isNotEmpty(List<HistoricalData> list) {
        return !list.isEmpty();
    }

    private void pushSnapshots(HostedDevice hostedDevice, List<HistoricalData> list) {
        this.processSnapshots(hostedDevice, list);
    }

    private HistoricalData createSnapshotFor(HostedDevice hostedDevice, long timestamp, boolean partial) {
        return this.buildSnapshot(hostedDevice, timestamp, partial);
    }

    private static boolean matchesKey(HostedDevice hostedDevice, String string) {
        return string.equals(hostedDevice.getLogicalId());
    }

    private AttributeDataAccumulator createSession(HostedDevice hostedDevice, String string) {
        return this.buildSession(hostedDevice);
    }

    /**
     * Each code here must equal the second attribute excluded from full snapshots in
     * buildConfigBuilder. ZalrevelPir supplies null, matching its exclusion list of 1 alone.
     */
    private AttributeDataAccumulator.IdSupplier createCodeSupplier(HostedDevice hostedDevice) {
        switch (hostedDevice.getPhysicalDevice().type()) {
            case ValbeVex: {
                return () -> 11;
            }
            case SmartLiBms: {
                return () -> 19;
            }
            case Peldevik: 
            case BlackPeldevik: {
                return () -> 48;
            }
            case PeldevikBoost: {
                return () -> 22;
            }
            case Voltmeter: {
                return () -> 9;
            }
            case SmartSwitcher: {
                return () -> 12;
            }
            case ZalrevelPir: {
                return () -> null;
            }
        }
        // Reached only for a physical type with no case above, that is, one outside SMART_TYPES.
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * Returns a constructor reference per type, matching the classes chosen by createAttributes.
     */
    private AttributeDataAccumulator.SnapshotSupplier createDeviceFactory(HostedDevice hostedDevice) {
        PhysicalDeviceType physicalDeviceType = hostedDevice.getPhysicalDevice().type();
        if (physicalDeviceType == PhysicalDeviceType.ValbeVex) {
            return SmartBatAttributes::new;
        }
        if (physicalDeviceType == PhysicalDeviceType.SmartLiBms) {
            return SmartLiAttributes::new;
        }
        if (physicalDeviceType == PhysicalDeviceType.Peldevik || physicalDeviceType == PhysicalDeviceType.BlackPeldevik) {
            return PeldevikAttributes::new;
        }
        if (physicalDeviceType == PhysicalDeviceType.PeldevikBoost) {
            return ExtendedRecord::new;
        }
        if (physicalDeviceType == PhysicalDeviceType.SmartSwitcher) {
            return SwitcherAttributes::new;
        }
        if (physicalDeviceType == PhysicalDeviceType.Voltmeter) {
            return VoltmeterAttributes::new;
        }
        if (physicalDeviceType == PhysicalDeviceType.ZalrevelPir) {
            return PirRecord::new;
        }
        throw new IllegalStateException("Unexpected value: " + physicalDeviceType);
    }

    /**
     * Saves every snapshot of the window in list order. If the registry still reports a session
     * for the device, it then sends onUpdate followed by onDetach, the same pair and order
     * StatusListener.onUpdated uses.
     */
    private void processSnapshots(HostedDevice hostedDevice, List<HistoricalData> list) {
        for (HistoricalData entry : list) {
            Timber.tag("data_pushing_service").v("[%s] Processing %s snapshot with data: %s", hostedDevice.getPhysicalDevice().getName(), entry.isPartial() ? "partial" : "full", entry.getData());
            this.pusher.save(entry);
        }
        if (this.connector.hasSession(hostedDevice)) {
            this.closeDataStoreDevice(hostedDevice);
            this.removeDataStoreDevice(hostedDevice);
        }
    }

    private void removeDataStoreDevice(HostedDevice hostedDevice) {
        this.dataStore.onDetach(hostedDevice.getPhysicalDevice());
    }

    private void closeDataStoreDevice(HostedDevice hostedDevice) {
        this.dataStore.onUpdate(hostedDevice.getPhysicalDevice());
    }

    private void releaseAllDevices() {
        // Devices are selected with the same two sets as isSupportedDevice. Each one gets onBind
        // then onError, the pair StatusListener.onCreated also sends, and its DataStore entry is
        // deleted by physical identifier.
        for (HostedDevice hostedDevice : this.snapshotSource.filterDevices(PUSHABLE_TYPES, SMART_TYPES)) {
            PhysicalDevice physicalDevice = hostedDevice.getPhysicalDevice();
            this.dataStore.onBind(physicalDevice);
            this.dataStore.onError(physicalDevice);
            this.keyMapper.deleteDevice(physicalDevice.identifier());
        }
    }

    /**
     * Static bridges through which StatusListener and DeviceEntryFactory reach this class's
     * private maps, subject, callbacks and helpers.
     */
    static Map getSubscriptions(DeviceDataManager deviceDataManager) {
        return deviceDataManager.subscriptions;
    }

    static DeviceCallbacks getDataStore(DeviceDataManager deviceDataManager) {
        return deviceDataManager.dataStore;
    }

    static Map getDevices(DeviceDataManager deviceDataManager) {
        return deviceDataManager.devices;
    }

    static PublishSubject getDeviceSubject(DeviceDataManager deviceDataManager) {
        return deviceDataManager.deviceSubject;
    }

    static DeviceState getPushScheduler(DeviceDataManager deviceDataManager) {
        return deviceDataManager.scheduler;
    }

    static boolean isTrackedDevice(DeviceDataManager deviceDataManager, HostedDevice hostedDevice) {
        return deviceDataManager.isSupportedDevice(hostedDevice);
    }

    static void deleteDevice(DeviceDataManager deviceDataManager, HostedDevice hostedDevice) {
        deviceDataManager.removeDataStoreDevice(hostedDevice);
    }

    static void closeDevice(DeviceDataManager deviceDataManager, HostedDevice hostedDevice) {
        deviceDataManager.closeDataStoreDevice(hostedDevice);
    }

    public static AttributeDataAccumulator createSessionFor(DeviceDataManager deviceDataManager, HostedDevice hostedDevice, String string) {
        return deviceDataManager.createSession(hostedDevice, string);
    }

    @Override
    public void start() {
        // The listener is added first, then each coordinator is started; stop undoes these steps
        // in the same order.
        this.connector.addListener(this.listener);
        this.batteryCoordinator.start();
        this.peldevikCoordinator.start();
        this.switcherCoordinator.start();
        this.boostCoordinator.start();
        this.voltmeterCoordinator.startListening();
    }

    @Override
    public void stop() {
        this.connector.removeListener(this.listener);
        this.batteryCoordinator.stop();
        this.peldevikCoordinator.stop();
        this.switcherCoordinator.stop();
        this.boostCoordinator.stop();
        this.voltmeterCoordinator.stopListening();
        // Pipelines are disposed before the accumulators, and both maps end empty, so a later
        // start can build fresh sessions without failing buildSession's checks.
        this.subscriptions.values().forEach(new CloseConsumer());
        this.subscriptions.clear();
        this.devices.values().forEach(new SnapshotCloser());
        this.devices.clear();
        // Device state is reset only after all local sessions are gone; DeviceCallbacks then gets
        // onStart followed by onPrepare.
        this.releaseAllDevices();
        this.dataStore.onStart();
        this.dataStore.onPrepare();
    }

    /**
     * Supplies the hosted devices that match both the category set and the physical-type set;
     * releaseAllDevices uses it.
     */
    public static interface SnapshotSource {
        public Collection<HostedDevice> filterDevices(Set<DeviceCategory> categories, Set<PhysicalDeviceType> types);
    }
}
