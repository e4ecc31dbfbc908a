/*
 * Persists hub devices and the multiplexed devices attached to them across three DAOs, mapping
 * rows to domain objects through DeviceMapper. Reads combine a hub record, its physical device and
 * its attached entities; a hub without its physical device throws IllegalStateException. Writes to
 * attached devices resolve the entity by stored logical id and category, then notify observers
 * through onDeviceUpdated, while renaming a hub notifies through onEntryAdded. Hub inserts and
 * updates go through a Room transaction.
 */
package app.devicesync;

import app.device.store.PhysicalDevice;
import app.device.store.PhysicalDeviceDao;

import app.devices.DeviceEntity;
import app.devices.DeviceMapper;
import app.devices.HubDeviceDao;
import app.devices.MultiplexedDeviceDao;

import app.hub.HubDevice;
import app.hub.HubDeviceId;
import app.hub.HubRemoteId;
import app.hub.MultiplexedDevice;

import com.gallarex.btbattery.bluetooth.impl.HubRemoteIdMapper;

import device.Device;
import device.DeviceCategory;
import device.DeviceIdentifier;
import device.store.DeviceStore;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import androidx.room.RoomDatabase;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class HubManager implements DeviceStore {

    private static Long getDeviceId(DeviceEntity entity) {
        return entity.id;
    }

    private final MultiplexedDeviceDao hubStore;
    private final HubDeviceDao hubRecords;
    private final PhysicalDeviceDao physicalStore;
    /**
     * Used only to run addEntry's queued writes inside one database transaction.
     */
    private final RoomDatabase scheduler;
    private final Collection<StoreListener> listeners;

    public HubManager(RoomDatabase scheduler,
                      MultiplexedDeviceDao hubStore,
                      HubDeviceDao hubRecords,
                      PhysicalDeviceDao physicalStore) {
        this.scheduler = scheduler;
        this.hubStore = hubStore;
        this.hubRecords = hubRecords;
        this.physicalStore = physicalStore;
        this.listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * The insert result is ignored, so the domain object passed to addEntry does not receive the
     * new id.
     */
    private void saveHub(app.devices.HubDevice deviceRecord) {
        hubRecords.insertAndReturnId(deviceRecord);
    }

    private void deleteHub(app.devices.HubDevice hubId) {
        hubRecords.update(hubId);
    }

    /**
     * Runs the queued writes in list order; it is called inside runInTransaction so they share one
     * transaction.
     */
    private static void runAll(List<Runnable> updateOrDelete) {
        for (Runnable r : updateOrDelete) {
            r.run();
        }
    }

    private void notifyHubChanged(HubDevice hubDevice) {
        for (StoreListener listener : listeners) {
            listener.onEntryAdded(hubDevice);
        }
    }

    private void notifyListenersOfDevice(String value, DeviceCategory type) {
        for (StoreListener listener : listeners) {
            listener.onDeviceUpdated(value, type);
        }
    }

    public static Long readDeviceId(DeviceEntity entity) {
        return getDeviceId(entity);
    }

    /**
     * Static bridge through which HubLookup reaches the private findDeviceOf.
     */
    public static DeviceEntity resolveDevice(HubManager hubManager, Device device) {
        return hubManager.findDeviceOf(device);
    }

    /**
     * Converts the local id to its stored form for the category before the lookup. It throws
     * IllegalArgumentException when no entity matches, so every caller either gets an entity or an
     * exception.
     */
    private DeviceEntity findDeviceEntity(String localId, DeviceCategory type) {
        String virtualId = DeviceMapper.toStoredValue(localId, type);
        DeviceEntity device = hubStore.findByName(virtualId, type);
        if (device == null) {
            throw new IllegalArgumentException("Unknown device id: " + virtualId);
        }
        return device;
    }

    private DeviceEntity findDeviceOf(Device device) {
        return findDeviceEntity(device.getLogicalId(), device.getCategory());
    }

    @Override
    public List<HubDevice> listDevices() {
        // Each hub costs two more queries (attached entities and physical device), and a single
        // hub lacking its physical device aborts the whole listing.
        List<app.devices.HubDevice> hubDevices = hubRecords.getAll();
        List<HubDevice> entries = Lists.newArrayList();
        for (app.devices.HubDevice hubDevice : hubDevices) {
            List<DeviceEntity> devices = hubStore.getDevicesForHub(hubDevice.id);
            PhysicalDevice physicalDevice = physicalStore.findById(hubDevice.deviceId);
            if (physicalDevice == null) {
                throw new IllegalStateException("Physical device is not created for Hub device");
            }
            HubDevice entry = DeviceMapper.toDomainDevice(hubDevice, physicalDevice, devices);
            entries.add(entry);
        }
        return entries;
    }

    @Override
    public void renameDevice(String id, DeviceCategory category, String deviceName) {
        // Matched on the id as given, without toStoredValue; an unknown device is silently ignored
        // rather than throwing.
        DeviceEntity target = hubStore.findByKey(id, category);
        if (target == null) {
            return;
        }

        hubStore.updateName(new MultiplexedDeviceDao.NamedDeviceKey(target.id, deviceName));

        // Listeners receive the raw form rebuilt from the stored local id and type, not the
        // caller's id.
        notifyListenersOfDevice(DeviceMapper.toRawValue(target.localId, target.type), target.type);
    }

    @Override
    public boolean contains(HubRemoteId hubRemoteId) {
        return hubRecords.hasHubId(hubRemoteId.getId());
    }

    @Override
    public void setDeviceEnabled(String id, DeviceCategory category, boolean newState) {
        // Throws for unknown devices, unlike renameDevice; observers get the caller's id
        // unchanged.
        DeviceEntity device = findDeviceEntity(id, category);

        hubStore.updateSilence(new MultiplexedDeviceDao.DeviceSilenceState(device.id, newState));

        notifyListenersOfDevice(id, category);
    }

    @Override
    public boolean removeAll(List devices) {
        // Each device is resolved to its entity through HubLookup, which throws for unknown
        // devices, and the results are gathered into a set of ids. The method returns whether
        // countInIds finds zero of those ids.
        Set<Long> virtualIds = (Set<Long>) devices.stream()
                .map(new HubLookup(this))
                .map(new DeviceIdMapFunction())
                .collect(Collectors.toSet());

        return hubStore.countInIds(virtualIds) == 0;
    }

    @Override
    public Optional<HubDevice> findDevice(DeviceIdentifier identifier) {
        // The hub is found by the physical device id it belongs to, and the physical device is
        // read with that same id.
        app.devices.HubDevice hubDevice = hubRecords.findHubDeviceByDeviceId(identifier.getValue());
        if (hubDevice == null) {
            return Optional.empty();
        }
        PhysicalDevice physicalDevice = physicalStore.findById(identifier.getValue());
        if (physicalDevice == null) {
            throw new IllegalStateException("Physical device is not created for Hub device.");
        }
        List<DeviceEntity> devices = hubStore.getDevicesForHub(hubDevice.id);

        return Optional.of(DeviceMapper.toDomainDevice(hubDevice, physicalDevice, devices));
    }

    @Override
    public Optional<MultiplexedDevice> findDeviceByAddress(String mac, DeviceCategory category) {
        // Same stored-id conversion as findDeviceEntity, but an unknown device yields
        // Optional.empty instead of an exception.
        String virtualId = DeviceMapper.toStoredValue(mac, category);
        DeviceEntity entity = hubStore.findByName(virtualId, category);
        return Optional.ofNullable(entity).map(r -> DeviceMapper.toDomainSensor(r));
    }

    @Override
    public boolean hasDeviceWithType(String mac, DeviceCategory category) {
        // Throws for an unknown device; otherwise it returns the entity's isSilenced flag.
        DeviceEntity device = findDeviceEntity(mac, category);
        return device.isSilenced;
    }

    @Override
    public void addEntry(HubDevice hubDevice) {
        HubDeviceId id = hubDevice.getHubDeviceId();
        List<Runnable> updateOrDelete = new LinkedList<>();
        // A new hub (UNASSIGNED id) is inserted with its id cleared to 0. An existing hub is
        // merged into its stored record and passed to deleteHub, which calls hubRecords.update.
        if (id.equals(HubDeviceId.UNASSIGNED)) {
            app.devices.HubDevice deviceRecord = DeviceMapper.toDeviceRecord(hubDevice);
            deviceRecord.id = 0;
            updateOrDelete.add(() -> saveHub(deviceRecord));
        } else {
            app.devices.HubDevice existingRecord = hubRecords.findById(id.getId());
            app.devices.HubDevice deviceRecord = DeviceMapper.fillRecord(existingRecord, hubDevice);
            updateOrDelete.add(() -> deleteHub(deviceRecord));
        }

        // The queued write runs inside runInTransaction, so a write that throws is rolled back.
        scheduler.runInTransaction(() -> runAll(updateOrDelete));
    }

    @Override
    public void renameEntry(DeviceIdentifier identifier, String name) {
        app.devices.HubDevice hubDevice = hubRecords.findHubDeviceByDeviceId(identifier.getValue());
        if (hubDevice == null) {
            throw new IllegalStateException("Hub device is not created for physical device" +
                    " with id: " + identifier.getValue());
        }
        PhysicalDevice physicalDevice = physicalStore.findById(identifier.getValue());
        if (physicalDevice == null) {
            throw new IllegalStateException("Physical device is not created for Hub device.");
        }
        // Objects.equals also treats two null names as equal; an unchanged name causes no write
        // and no notification.
        if (Objects.equals(physicalDevice.name, name)) {
            return;
        }
        physicalStore.updateName(new PhysicalDeviceDao.NameRef(identifier.getValue(),name));
        // Re-read after the update so the notified domain object carries the new name.
        physicalDevice = physicalStore.findById(identifier.getValue());
        List<DeviceEntity> devices = hubStore.getDevicesForHub(hubDevice.id);

        // Observers are told through onEntryAdded even though the hub already existed.
        notifyHubChanged(DeviceMapper.toDomainDevice(hubDevice, physicalDevice, devices));
    }

    @Override
    public Optional<HubDevice> findEntry(HubRemoteId remoteId) {
        // Looked up by remote hub id; the physical device then comes from the record's deviceId.
        app.devices.HubDevice hubDevice = hubRecords.findByHubId(remoteId.getId());
        if (hubDevice == null) {
            return Optional.empty();
        }
        PhysicalDevice physicalDevice = physicalStore.findById(hubDevice.deviceId);
        if (physicalDevice == null) {
            throw new IllegalStateException("Physical device is not created for Hub device.");
        }

        List<DeviceEntity> devices = hubStore.getDevicesForHub(hubDevice.id);
        return Optional.of(DeviceMapper.toDomainDevice(hubDevice, physicalDevice, devices));
    }

    @Override
    public Set<HubRemoteId> getIds() {
        // Each stored hub id is mapped to a HubRemoteId, and duplicates collapse in the set.
        return (Set<HubRemoteId>) hubRecords.getHubIds().stream()
                .map(new HubRemoteIdMapper())
                .collect(Collectors.toSet());
    }

    @Override
    public Collection<HubDeviceId> getAllEntries() {
        // Only hubs the DAO reports as silenced are returned, wrapped as HubDeviceId values.
        long[] hubIds = hubRecords.getSilencedHubIds();
        return Arrays.stream(hubIds)
                .mapToObj(HubDeviceId::of)
                .collect(Collectors.toList());
    }

    @Override
    public void updateDevice(String id, DeviceCategory category, DeviceIdentifier device) {
        // With no hub for the physical device, the call returns before resolving the entity; an
        // unknown entity still throws further down.
        app.devices.HubDevice hubDevice = hubRecords.findByDeviceId(device.getValue());
        if (hubDevice == null) {
            return;
        }

        DeviceEntity entity = findDeviceEntity(id, category);

        hubStore.updateHub(new MultiplexedDeviceDao.DeviceHubPair(entity.id, hubDevice.id));

        notifyListenersOfDevice(id, category);
    }

    @Override
    public Optional<HubDevice> findByKey(HubDeviceId id) {
        // Looked up by the hub's own primary id.
        app.devices.HubDevice hubDevice = hubRecords.findById(id.getId());
        if (hubDevice == null) {
            return Optional.empty();
        }
        PhysicalDevice physicalDevice = physicalStore.findById(hubDevice.deviceId);
        if (physicalDevice == null) {
            throw new IllegalStateException("Physical device is not created for Hub device.");
        }
        List<DeviceEntity> devices = hubStore.getDevicesForHub(hubDevice.id);

        return Optional.of(DeviceMapper.toDomainDevice(hubDevice, physicalDevice, devices));
    }

    @Override
    public void linkEntry(DeviceIdentifier identifier, HubRemoteId remoteId) {
        app.devices.HubDevice hubDevice = hubRecords.findHubDeviceByDeviceId(identifier.getValue());
        if (hubDevice == null) {
            throw new IllegalStateException("Hub device is not created for physical device" +
                    " with id: " + identifier.getValue());
        }

        HubDeviceDao.HubAssignment assignment =
                new HubDeviceDao.HubAssignment(hubDevice.id, remoteId != null ? remoteId.getId() : null);
        hubRecords.updateHubId(assignment);
    }

    @Override
    public void addObserver(StoreListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeObserver(StoreListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean isActive(DeviceIdentifier identifier) {
        // Inverts hasUnsilencedDevice: the identifier counts as active only when no unsilenced
        // device is reported.
        return !hubRecords.hasUnsilencedDevice(identifier.getValue());
    }
}
