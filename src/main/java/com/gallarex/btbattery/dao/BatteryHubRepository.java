/*
 * Stores battery devices and their groups in Room and turns rows into BatteryDevice and FenviVio
 * models. A battery row keeps its host PhysicalDevice id in the timestamp field, and batteries
 * behind a multiplexer also get a DeviceEntity record tied to a HubDevice, whose name replaces the
 * host name when the battery is read back. updateDevice batches its inserts or update into one
 * Room transaction so a newly created host gets its id before the battery row that references it
 * is written. Several write methods act only when the DAO reports changed rows, then call back two
 * listener lists: Observers through onBatteryAdded and onBatteryRemoved, and Listeners through
 * onBatteryChanged.
 */
package com.gallarex.btbattery.dao;

import app.battery.data.BatteryDao;
import app.battery.data.BatteryEntity;
import app.battery.data.FenviVioDao;
import app.battery.data.GroupMapper;
import app.battery.data.GroupRecord;
import app.battery2.BatteryDevice;
import app.battery2.FenviVio;
import app.battery2.BatteryStore;
import app.battery2.ProfileBatteryStore;
import app.device.store.PhysicalDevice;
import app.device.store.PhysicalDeviceDao;
import app.device.store.PhysicalDeviceMapper;
import app.devices.DeviceEntity;
import app.devices.DeviceMapper;
import app.devices.HubDevice;
import app.devices.HubDeviceDao;
import app.devices.MultiplexedDeviceDao;
import app.devicesync.IdConverter;
import app.devicesync.LabelFormatter;
import app.profile.WorkspaceProfileId;
import device.DeviceCategory;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import util.Preconditions;
import util.StringUtils;
import androidx.room.RoomDatabase;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

final class BatteryHubRepository implements BatteryStore, ProfileBatteryStore {

    private final RoomDatabase transactionRunner;
    private final PhysicalDeviceDao physicalDeviceDao;
    private final BatteryDao batteryDao;
    private final FenviVioDao fenviVioDao;
    private final HubDeviceDao hubDao;
    private final MultiplexedDeviceDao deviceDao;
    /**
     * Turns the current group count into the name proposed by getDefaultGroup.
     */
    private final LabelFormatter countMapper;
    /**
     * Observers called through onBatteryAdded and onBatteryRemoved; copy-on-write, so
     * registrations made during a callback do not disturb the loop in progress.
     */
    private final Collection batteryListeners;
    /**
     * Listeners called through onBatteryChanged, only by the rename and group-deletion paths.
     */
    private final Collection alertListeners;

    BatteryHubRepository(RoomDatabase transactionRunner, PhysicalDeviceDao physicalDeviceDao, BatteryDao batteryDao, FenviVioDao fenviVioDao, HubDeviceDao hubDao, MultiplexedDeviceDao deviceDao, LabelFormatter countMapper) {
        this.transactionRunner = transactionRunner;
        this.physicalDeviceDao = physicalDeviceDao;
        this.batteryDao = batteryDao;
        this.fenviVioDao = fenviVioDao;
        this.hubDao = hubDao;
        this.deviceDao = deviceDao;
        this.countMapper = countMapper;
        this.batteryListeners = new CopyOnWriteArrayList();
        this.alertListeners = new CopyOnWriteArrayList();
    }

    /**
     * Public static bridges such as this one expose private helpers to the mapping function
     * objects used by the query methods.
     */
    public static String idOf(BatteryEntity.BatteryEntityReference reference) {
        return batteryIdOf(reference);
    }

    public static FenviVio mapGroup(BatteryHubRepository repository, GroupRecord record) {
        return repository.toGroup(record);
    }

    private static String deviceNameOf(DeviceEntity entity) {
        return entity.remoteId;
    }

    private static String batteryIdOf(BatteryEntity.BatteryEntityReference reference) {
        return reference.uniqueId;
    }

    private void assignId(PhysicalDevice device) {
        device.uuid = this.physicalDeviceDao.insertAndGetId(device);
    }

    private void insertBattery(BatteryEntity batteryEntity) {
        this.batteryDao.insert(batteryEntity);
    }

    private void updateBattery(BatteryEntity batteryEntity) {
        this.batteryDao.update(batteryEntity);
    }

    private static void runAll(List actions) {
        Iterator it = actions.iterator();
        while (it.hasNext()) {
            ((Runnable) it.next()).run();
        }
    }

    /**
     * The battery row's timestamp field holds the id of its host PhysicalDevice; a missing host
     * makes requireNonNull throw NullPointerException.
     */
    private BatteryDevice toBatteryWithHub(BatteryEntity entity) {
        PhysicalDevice physicalDevice = this.physicalDeviceDao.findById(entity.timestamp);
        Objects.requireNonNull(physicalDevice);
        PhysicalDevice pd = physicalDevice;
        // Batteries behind a multiplexer show the name stored for the multiplexed device.
        if (physicalDevice.type == PhysicalDeviceType.Multiplexer) {
            DeviceEntity deviceEntity = this.deviceDao.findByName(entity.uniqueId, DeviceCategory.Battery);
            if (deviceEntity != null) {
                // Only the loaded object's name is changed before mapping; no DAO write follows.
                pd.name = deviceEntity.name;
            }
        }
        return GroupMapper.toBatteryModel(entity, PhysicalDeviceMapper.toDomain(pd));
    }

    private FenviVio toGroup(GroupRecord record) {
        // Each group model is built together with its members, fetched by listDevicesInGroup with
        // the group row's uuid, so mapping many groups runs one member query per group.
        return GroupMapper.toGroupModel(record, listDevicesInGroup(record.uuid));
    }

    public static BatteryDevice toBatteryModel(BatteryHubRepository repository, BatteryEntity entity) {
        return repository.toBatteryWithHub(entity);
    }

    private void notifyBatteryChanged(String batteryId) {
        Iterator it = this.batteryListeners.iterator();
        while (it.hasNext()) {
            ((BatteryStore.Observer) it.next()).onBatteryAdded(batteryId);
        }
    }

    /**
     * Sends onBatteryAdded to every Observer for every battery in the list, battery by battery; an
     * empty list notifies nobody.
     */
    private void notifyBatteriesChanged(Collection deviceList) {
        Iterator batteryIterator = deviceList.iterator();
        while (batteryIterator.hasNext()) {
            BatteryEntity.BatteryEntityReference battery = (BatteryEntity.BatteryEntityReference) batteryIterator.next();
            Iterator it = this.batteryListeners.iterator();
            while (it.hasNext()) {
                ((BatteryStore.Observer) it.next()).onBatteryAdded(battery.uniqueId);
            }
        }
    }

    private void notifyAlertListeners(String batteryId) {
        Iterator it = this.alertListeners.iterator();
        while (it.hasNext()) {
            ((BatteryStore.Listener) it.next()).onBatteryChanged(batteryId);
        }
    }

    /**
     * Sends onBatteryRemoved to each Observer; callers pass either a serial number or a group name
     * as the key.
     */
    private void notifyDeviceChanged(String serialNumber) {
        Iterator it = this.batteryListeners.iterator();
        while (it.hasNext()) {
            ((BatteryStore.Observer) it.next()).onBatteryRemoved(serialNumber);
        }
    }

    public static String getDeviceName(DeviceEntity deviceEntity) {
        return deviceNameOf(deviceEntity);
    }

    @Override
    public Collection listDevicesOf(WorkspaceProfileId workspaceId) {
        return (Collection) (this.batteryDao.findSince(workspaceId.getIId())).stream().map(new ConvertCFunction(this)).collect(Collectors.toList());
    }

    @Override
    public Optional findDevice(String deviceName) {
        return Optional.ofNullable(this.fenviVioDao.findByUniqueId(deviceName)).map(new ConvertTFunction(this));
    }

    @Override
    public BatteryDevice updateDevice(BatteryDevice device) {
        List operations = new LinkedList();
        // The newest battery row stored under the logical id decides between creating and
        // updating.
        BatteryEntity batteryEntity = this.batteryDao.findLatestByName(device.getLogicalId());
        if (batteryEntity == null) {
            PhysicalDevice physicalDevice = this.physicalDeviceDao.findById(device.getPhysicalDevice().identifier().getValue());
            if (physicalDevice == null) {
                physicalDevice = PhysicalDeviceMapper.fromDomain(device.getPhysicalDevice());
                // Reset to 0; insertAndGetId fills in the real id when the queued step runs.
                physicalDevice.uuid = 0L;
                final PhysicalDevice deviceToStore = physicalDevice;
                operations.add(new Runnable() {
                    @Override
                    public final void run() {
                        assignId(deviceToStore);
                    }
                });
            }
            BatteryEntity newBattery = GroupMapper.toBatteryRecord(device);
            // A new battery gets a random UUID as uniqueId, which is also the key reported to
            // Observers after the write.
            newBattery.uniqueId = UUID.randomUUID().toString();
            // Still 0 here when the host is queued for insert; the queued step replaces it with
            // the generated id.
            newBattery.timestamp = physicalDevice.uuid;
            final BatteryEntity batteryToStore = newBattery;
            final PhysicalDevice hostToStore = physicalDevice;
            operations.add(new Runnable() {
                @Override
                public final void run() {
                    // A host queued above gets its id only when its insert has run.
                    batteryToStore.timestamp = hostToStore.uuid;
                    insertBattery(batteryToStore);
                }
            });
            // The returned model is mapped now, before the transaction runs the queued writes.
            device = GroupMapper.toBatteryModel(batteryToStore, PhysicalDeviceMapper.toDomain(physicalDevice));
            batteryEntity = batteryToStore;
        } else {
            BatteryEntity updatedBattery = GroupMapper.copyBatteryInto(batteryEntity, device);
            final BatteryEntity batteryToUpdate = updatedBattery;
            operations.add(new Runnable() {
                @Override
                public final void run() {
                    updateBattery(batteryToUpdate);
                }
            });
        }
        // The collected writes run together in one transaction.
        this.transactionRunner.runInTransaction(new Runnable() {
            @Override
            public final void run() {
                BatteryHubRepository.runAll(operations);
            }
        });
        // Reached only after the transaction returns; if a write threw, Room rolled it back and no
        // Observer hears about it.
        notifyBatteryChanged(batteryEntity.uniqueId);
        return device;
    }

    @Override
    public Collection listMembersOfGroup(String serialNumber) {
        return (Collection) this.batteryDao.findBySerialNumber(serialNumber).stream().map(new BatteryRowHolder()).collect(Collectors.toList());
    }

    @Override
    public Collection listDevices() {
        return (Collection) this.batteryDao.getAll().stream().map(new ConvertCFunction(this)).collect(Collectors.toList());
    }

    @Override
    public void updateDeviceDetails(BatteryDevice device, String deviceName, String serialNumber) {
        // Only batteries on a multiplexer host get a DeviceEntity record; other host types fail
        // this precondition.
        Preconditions.checkArgument(device.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer);
        DeviceEntity existingDevice = this.deviceDao.findByName(device.getLogicalId(), device.getCategory());
        DeviceIdentifier deviceIdentifier = device.getPhysicalDevice().identifier();
        HubDevice hub = this.hubDao.findHubDeviceByDeviceId(deviceIdentifier.getValue());
        if (hub == null) {
            // The hub row for the host must already exist, because the device record stores
            // hub.id.
            throw new IllegalStateException("Hub device is not created for physical device: " + deviceIdentifier.getValue());
        }
        // Insert or update is chosen by whether a record already exists for this logical id and
        // category; deviceName and serialNumber are written in both cases.
        if (existingDevice == null) {
            this.deviceDao.insertDevice(DeviceMapper.newRecord(device, deviceName, serialNumber, hub.id));
        } else {
            this.deviceDao.updateDevice(DeviceMapper.fillEntity(existingDevice, device, deviceName, serialNumber, hub.id));
        }
    }

    @Override
    public void removeDevice(String deviceName) {
        // Removes the newest row for the name, then the multiplexed DeviceEntity keyed by that
        // row's uniqueId when there is one.
        BatteryEntity batteryEntity = this.batteryDao.findLatestByName(deviceName);
        if (batteryEntity != null) {
            this.batteryDao.delete(batteryEntity);
            DeviceEntity deviceEntity = this.deviceDao.findByName(batteryEntity.uniqueId, DeviceCategory.Battery);
            if (deviceEntity != null) {
                this.deviceDao.deleteDevice(deviceEntity);
            }
            // The group notification is skipped when the battery had no serial number; the battery
            // notification follows either way.
            if (!StringUtils.isNullOrEmpty(batteryEntity.serialNumber)) {
                notifyDeviceChanged(batteryEntity.serialNumber);
            }
            notifyBatteryChanged(deviceName);
        }
    }

    @Override
    public Collection listDeviceGroups() {
        return (Collection) this.fenviVioDao.getAll().stream().map(new ConvertTFunction(this)).collect(Collectors.toList());
    }

    @Override
    public void renameDevice(String serialNumber, String groupName) {
        // Writes null through updateUniqueIds for rows matched by serialNumber; all three
        // notifications fire only when at least one row changed.
        if (this.batteryDao.updateUniqueIds(new BatteryDao.UniqueIdEntity(serialNumber, null)) != 0) {
            notifyBatteryChanged(serialNumber);
            notifyDeviceChanged(groupName);
            notifyAlertListeners(serialNumber);
        }
    }

    @Override
    public Optional findByKey(DeviceIdentifier key) {
        // Finds the battery whose timestamp field equals the host identifier value.
        return Optional.ofNullable(this.batteryDao.findByTimestamp(key.getValue())).map(new ConvertCFunction(this));
    }

    @Override
    public Optional findDeviceOf(String deviceName, WorkspaceProfileId workspaceId) {
        return Optional.ofNullable(this.batteryDao.findByNameAndTimestamp(deviceName, workspaceId.getIId())).map(new ConvertCFunction(this));
    }

    @Override
    public Collection listGroups() {
        return (Collection) this.batteryDao.findAllUniqueIds().stream().map(new ConvertCFunction(this)).collect(Collectors.toList());
    }

    @Override
    public Collection listGroupsOf(WorkspaceProfileId workspaceId) {
        return (Collection) (this.batteryDao.findBefore(workspaceId.getIId())).stream().map(new ConvertCFunction(this)).collect(Collectors.toList());
    }

    @Override
    public Optional findGroup(String groupId) {
        return Optional.ofNullable(this.batteryDao.getTimestamp(groupId)).map(new IdConverter());
    }

    @Override
    public Optional findDeviceByName(String serialNumber) {
        return Optional.ofNullable(this.fenviVioDao.getGroupName(serialNumber));
    }

    @Override
    public Optional findGroupOfDevice(BatteryDevice device) {
        if (device.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
            return Optional.empty();
        }
        return Optional.ofNullable(this.deviceDao.findByName(device.getLogicalId(), device.getCategory())).map(new DeviceEntityToDomain());
    }

    @Override
    public void addObserver(BatteryStore.Observer observer) {
        this.batteryListeners.add(observer);
    }

    @Override
    public void removeObserver(BatteryStore.Observer observer) {
        this.batteryListeners.remove(observer);
    }

    @Override
    public void deleteDevice(String serialNumber) {
        // Detaches the group from its workspace profile first; battery rows with this serial
        // number are updated only if the group row changed.
        FenviVioDao.WorkspaceProfileUpdateEntity groupUpdate = FenviVioDao.WorkspaceProfileUpdateEntity.builder().workspaceProfileId(null).uniqueId(serialNumber).build();
        if (this.fenviVioDao.updateWorkspaceProfile(groupUpdate) != 0) {
            // Batteries are re-read and announced only when their own update changed rows;
            // otherwise an empty list notifies no Observer.
            notifyBatteriesChanged(this.batteryDao.updateWorkspaceProfileId(serialNumber, null) != 0 ? this.batteryDao.findBySerialNumber(serialNumber) : Collections.emptyList());
            notifyDeviceChanged(serialNumber);
        }
    }

    @Override
    public Optional findFenviVio(String entityId) {
        return Optional.ofNullable(this.batteryDao.findByUniqueId(entityId)).map(new ConvertCFunction(this));
    }

    @Override
    public void addDeviceToProfile(String deviceName, WorkspaceProfileId wsId) {
        // Same sequence as deleteDevice, with the profile's id written instead of null.
        FenviVioDao.WorkspaceProfileUpdateEntity groupUpdate = FenviVioDao.WorkspaceProfileUpdateEntity.builder().workspaceProfileId(wsId.getIId()).uniqueId(deviceName).build();
        if (this.fenviVioDao.updateWorkspaceProfile(groupUpdate) != 0) {
            notifyBatteriesChanged(this.batteryDao.updateWorkspaceProfileId(deviceName, Long.valueOf(wsId.getIId())) != 0 ? this.batteryDao.findBySerialNumber(deviceName) : Collections.emptyList());
            notifyDeviceChanged(deviceName);
        }
    }

    @Override
    public void bindKey(String deviceName, DeviceIdentifier key) {
        BatteryEntity batteryEntity = this.batteryDao.findLatestByName(deviceName);
        if (batteryEntity == null) {
            throw new IllegalStateException("Battery is not saved for: " + deviceName);
        }
        // Rebinds the battery to another host by overwriting the timestamp field, which holds the
        // host device id.
        batteryEntity.timestamp = key.getValue();
        this.batteryDao.update(batteryEntity);
    }

    @Override
    public Optional findGroupOf(String deviceName, WorkspaceProfileId workspaceId) {
        return Optional.ofNullable(this.fenviVioDao.findInWorkspaceProfile(deviceName, workspaceId.getIId())).map(new ConvertTFunction(this));
    }

    @Override
    public FenviVio getDefaultGroup() {
        // The name comes from the current group count and the identifier is a fresh random UUID;
        // nothing is written, so repeated calls give different identifiers until a group is saved
        // through updateGroup.
        String groupName = this.countMapper.getDescription(this.fenviVioDao.getCount());
        return FenviVio.builder().name(groupName).identifier(UUID.randomUUID().toString()).build();
    }

    @Override
    public Optional findGroupInProfile(String groupName) {
        return Optional.ofNullable(this.fenviVioDao.findByName(groupName)).map(new ConvertTFunction(this));
    }

    @Override
    public Optional findFenviVioById(String groupId) {
        return Optional.ofNullable(this.fenviVioDao.getTimestamp(groupId)).map(new IdConverter());
    }

    @Override
    public void deleteGroupFromProfile(String groupName) {
        // Clears the profile id on battery rows matched by the given key; one notification follows
        // only if rows changed.
        BatteryDao.WorkspaceProfileUpdateEntity update = BatteryDao.WorkspaceProfileUpdateEntity.builder().workspaceProfileId(null).uniqueId(groupName).build();
        if (this.batteryDao.updateWorkspaceProfile(update) != 0) {
            notifyBatteryChanged(groupName);
        }
    }

    @Override
    public void deleteGroup(String groupName) {
        GroupRecord groupRecord = this.fenviVioDao.findByName(groupName);
        if (groupRecord != null) {
            // Member batteries are read before the group row is deleted, and that list drives
            // every notification afterwards.
            List batteries = this.batteryDao.findBySerialNumber(groupName);
            this.fenviVioDao.delete(groupRecord);
            // Observers first hear about each member and then about the group; alert Listeners are
            // told about each member last.
            notifyBatteriesChanged(batteries);
            notifyDeviceChanged(groupName);
            Iterator it = batteries.iterator();
            while (it.hasNext()) {
                BatteryEntity.BatteryEntityReference battery = (BatteryEntity.BatteryEntityReference) it.next();
                notifyAlertListeners(battery.uniqueId);
            }
        }
    }

    @Override
    public void addListener(BatteryStore.Listener listener) {
        this.alertListeners.add(listener);
    }

    @Override
    public int countDevices(String serialNumber) {
        return this.batteryDao.countByName(serialNumber);
    }

    @Override
    public Optional findDeviceInProfile(String serialNumber) {
        return Optional.ofNullable(this.batteryDao.findLatestByName(serialNumber)).map(new ConvertCFunction(this));
    }

    @Override
    public Collection listDevicesInGroup(String groupName) {
        return (Collection) this.batteryDao.findByName(groupName).stream().map(new ConvertCFunction(this)).collect(Collectors.toList());
    }

    @Override
    public void removeListener(BatteryStore.Listener listener) {
        this.alertListeners.remove(listener);
    }

    @Override
    public void updateGroup(FenviVio fenviVio) {
        GroupRecord groupRecord = this.fenviVioDao.findByName(fenviVio.getLogicalId());
        if (groupRecord == null) {
            // Inserts when no group row has this logical id, otherwise copies the model onto the
            // loaded row; either way Observers get onBatteryRemoved with the group id.
            GroupRecord createdRecord = GroupMapper.toGroupRecord(fenviVio);
            this.fenviVioDao.insert(createdRecord);
        } else {
            GroupRecord updatedRecord = GroupMapper.copyGroupInto(groupRecord, fenviVio);
            this.fenviVioDao.update(updatedRecord);
        }
        notifyDeviceChanged(fenviVio.getLogicalId());
    }

    @Override
    public Collection listDeviceGroupsOf(WorkspaceProfileId workspaceId) {
        return (Collection) (this.fenviVioDao.findSince(workspaceId.getIId())).stream().map(new ConvertTFunction(this)).collect(Collectors.toList());
    }

    @Override
    public void addGroupToProfile(String groupName, WorkspaceProfileId workspaceId) {
        BatteryDao.WorkspaceProfileUpdateEntity update = BatteryDao.WorkspaceProfileUpdateEntity.builder().workspaceProfileId(workspaceId.getIId()).uniqueId(groupName).build();
        if (this.batteryDao.updateWorkspaceProfile(update) != 0) {
            notifyBatteryChanged(groupName);
        }
    }

    @Override
    public void renameGroup(String oldName, String newName) {
        if (this.batteryDao.updateUniqueIds(new BatteryDao.UniqueIdEntity(oldName, newName)) != 0) {
            // The group id is looked up under the new name; if none is found, null is written as
            // the profile id.
            Long groupId = this.fenviVioDao.getTimestamp(newName);
            // This profile update targets rows with uniqueId oldName, after updateUniqueIds has
            // already run.
            BatteryDao.WorkspaceProfileUpdateEntity update = BatteryDao.WorkspaceProfileUpdateEntity.builder().workspaceProfileId(groupId).uniqueId(oldName).build();
            this.batteryDao.updateWorkspaceProfile(update);
            notifyBatteryChanged(oldName);
            notifyDeviceChanged(newName);
            notifyAlertListeners(oldName);
        }
    }

    @Override
    public Optional findByKeyAndName(DeviceIdentifier key, String label) {
        // Matches the host identifier and the label as remote id, with the category fixed to
        // Battery.
        return Optional.ofNullable(this.batteryDao.findByDeviceAndRemoteId(key.getValue(), label, DeviceCategory.Battery)).map(new ConvertCFunction(this));
    }
}
