/*
 * Stores voltmeter records, their voltage readings, their workspace-profile links and their
 * multiplexer entries through Room DAOs, and returns them as VoltmeterDevice objects. String
 * voltmeter ids are parsed to longs with VoltmeterMapper.parseVoltmeterId before each lookup.
 * Loaded rows become domain objects through ModelMapper, which is given this DAO; the static
 * convertDevice and getEntityName accessors expose the private helpers. copyProfile queues its
 * inserts and updates as Runnables and runs them in one Room transaction. Most successful
 * mutations then notify listeners held in a copy-on-write list.
 */
package com.gallarex.btbattery.dao;

import app.devicesync.IdConverter;
import app.device.store.PhysicalDevice;
import app.device.store.PhysicalDeviceDao;
import app.device.store.PhysicalDeviceMapper;
import app.devices.DeviceEntity;
import app.devices.DeviceMapper;
import app.devices.HubDevice;
import app.devices.HubDeviceDao;
import app.devices.MultiplexedDeviceDao;
import app.profile.WorkspaceProfileId;
import app.voltmeter.Voltmeter;
import app.voltmeter.VoltmeterDao;
import app.voltmeter.VoltmeterEnergyStat;
import app.voltmeter.VoltmeterMapper;
import app.voltmeter3.ProfileService;
import app.voltmeter3.ProfileStore;
import app.voltmeter3.VoltmeterDevice;
import app.voltmeter4.VoltmeterEnergyStats;
import device.DeviceCategory;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import util.Preconditions;
import util.ListUtils;
import androidx.room.RoomDatabase;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class VoltmeterDeviceDao implements ProfileService, ProfileStore {
    private final VoltmeterDao voltmeterStore;
    private final MultiplexedDeviceDao multiplexerStore;
    private final PhysicalDeviceDao deviceStore;
    private final RoomDatabase transactor;
    private final HubDeviceDao hubStore;
    /**
     * Iteration walks a snapshot, so a callback may add or remove listeners during delivery
     * without disturbing the loop.
     */
    private final Collection<ProfileService.ProfileListener> listeners;

    VoltmeterDeviceDao(RoomDatabase transactionRunner, PhysicalDeviceDao deviceStore, HubDeviceDao hubStore, VoltmeterDao voltmeterStore, MultiplexedDeviceDao multiplexerStore) {
        this.transactor = transactionRunner;
        this.deviceStore = deviceStore;
        this.hubStore = hubStore;
        this.voltmeterStore = voltmeterStore;
        this.multiplexerStore = multiplexerStore;
        listeners = new CopyOnWriteArrayList();
    }

    @Override
    public Collection<VoltmeterDevice> getProfiles() {
        return (Collection) voltmeterStore.findAll().stream().map(new ModelMapper(this)).collect(Collectors.toList());
    }

    @Override
    public Optional<VoltmeterDevice> findProfile(final String serialNo) {
        return Optional.ofNullable(voltmeterStore.findByName(serialNo))
                .map(new ModelMapper(this));
    }

    @Override
    public Optional<WorkspaceProfileId> findStoredProfile(String voltmeterId) {
        long id = VoltmeterMapper.parseVoltmeterId(voltmeterId);
        return Optional.ofNullable(voltmeterStore.getWorkspaceProfileId(id))
                .map(new IdConverter());
    }

    @Override
    public void deleteStoredProfile(String voltmeterId) {
        long id = VoltmeterMapper.parseVoltmeterId(voltmeterId);
        // Clearing uses the same update as storeProfile, with a null profile id.
        VoltmeterDao.VoltmeterWorkspaceProfileUpdateEntity update = VoltmeterDao.VoltmeterWorkspaceProfileUpdateEntity.builder()
                .uniqueId(id).workspaceProfileId(null).build();
        // The returned count is the number of rows changed. When it is zero, no voltmeter has that
        // id and listeners are not told.
        int count = voltmeterStore.update(update);
        if (count != 0) {
            notifyChanged(voltmeterId);
        }
    }

    @Override
    public void storeProfile(String voltmeterId, WorkspaceProfileId profileId) {
        long id = VoltmeterMapper.parseVoltmeterId(voltmeterId);
        // This is the same partial update as deleteStoredProfile, but it writes the profile's IId
        // instead of null.
        VoltmeterDao.VoltmeterWorkspaceProfileUpdateEntity update = VoltmeterDao.VoltmeterWorkspaceProfileUpdateEntity.builder()
                .uniqueId(id).workspaceProfileId(profileId.getIId()).build();
        int count = voltmeterStore.update(update);
        if (count != 0) {
            notifyChanged(voltmeterId);
        }
    }

    @Override
    public void deleteProfile(String voltmeterId) {
        long id = VoltmeterMapper.parseVoltmeterId(voltmeterId);
        Voltmeter voltmeter = voltmeterStore.load(id);
        // A missing voltmeter makes the call a no-op with no notification.
        if (voltmeter != null) {
            voltmeterStore.delete(voltmeter);
            // The matching multiplexer entry is found by the voltmeter's local id within the
            // Voltmeter category, and is removed only if one exists.
            DeviceEntity device = multiplexerStore.findByLocalId(id, DeviceCategory.Voltmeter);
            if (device != null) {
                multiplexerStore.deleteDevice(device);
            }
            notifyChanged(voltmeterId);
        }
    }

    @Override
    public Optional<VoltmeterDevice> findProfileByName(String str) {
        // The argument is parsed as a voltmeter id and loaded by that id, not looked up by a name
        // column.
        Voltmeter voltmeter = voltmeterStore.load(VoltmeterMapper.parseVoltmeterId(str));
        return Optional.ofNullable(voltmeter)
                .map(new ModelMapper(this));
    }

    @Override
    public void updateProfile(String voltmeterId, DeviceIdentifier physicalId) {
        long id = VoltmeterMapper.parseVoltmeterId(voltmeterId);
        Voltmeter voltmeter = voltmeterStore.load(id);
        // Updating requires an existing row. Even on success no listener is notified.
        if (voltmeter == null) {
            throw new IllegalStateException("Voltmeter is not saved for: " + voltmeterId);
        }
        // This rebinds the voltmeter to another physical device by replacing its deviceUuid.
        voltmeter.deviceUuid = physicalId.getValue();
        voltmeterStore.update(voltmeter);
    }

    @Override
    public Optional<VoltmeterDevice> findStoredProfileFor(String voltmeterId, WorkspaceProfileId profileId) {
        long id = VoltmeterMapper.parseVoltmeterId(voltmeterId);
        // The row must match both the voltmeter id and the workspace profile IId; otherwise the
        // result is empty.
        return Optional.ofNullable(voltmeterStore.find(id, profileId.getIId()))
                .map(new ModelMapper(this));
    }

    @Override
    public Collection<VoltmeterDevice> getStoredProfiles(WorkspaceProfileId profileId) {
        return (Collection) (voltmeterStore.findByWorkspace(profileId.getIId())).stream().map(new ModelMapper(this))
                .collect(Collectors.toList());
    }

    @Override
    public List<VoltmeterEnergyStats> findEnergyStats(String voltmeterId, long timestamp) {
        long id = VoltmeterMapper.parseVoltmeterId(voltmeterId);
        List<VoltmeterEnergyStat> entries = voltmeterStore.findBetween(id, timestamp);
        // Rows from findBetween and findPages both pass through buildEntries, which labels each
        // row with the caller's voltmeterId string.
        return buildEntries(voltmeterId, entries);
    }

    @Override
    public List<VoltmeterEnergyStats> findEnergyStatsRange(String voltmeterId, long timestamp) {
        long id = VoltmeterMapper.parseVoltmeterId(voltmeterId);
        List<VoltmeterEnergyStat> rows = voltmeterStore.findPages(id, timestamp);
        return buildEntries(voltmeterId, rows);
    }

    @Override
    public Optional<VoltmeterDevice> findProfileByKey(DeviceIdentifier physicalId) {
        // The lookup uses the physical device identifier's value rather than the voltmeter id.
        Voltmeter model = voltmeterStore.findById(physicalId.getValue());
        return Optional.ofNullable(model)
                .map(new ModelMapper(this));
    }

    private static String getName(DeviceEntity deviceEntity) {
        // The entity's remoteId is returned, not its name field.
        return deviceEntity.remoteId;
    }

    @Override
    public void renameProfile(VoltmeterDevice voltmeter, String str, String str2) {
        // Only voltmeters hosted on a Multiplexer may carry a multiplexer entry, so other types
        // are rejected up front.
        Preconditions.checkArgument(voltmeter.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer);
        long voltmeterId = VoltmeterMapper.parseVoltmeterId(voltmeter.getLogicalId());
        DeviceEntity deviceEntity = multiplexerStore.findByLocalId(voltmeterId, voltmeter.getCategory());
        DeviceIdentifier deviceId = voltmeter.getPhysicalDevice().identifier();
        HubDevice hubDevice = hubStore.findHubDeviceByDeviceId(deviceId.getValue());
        // The entry records hubDevice.id, so the hub must exist. This check runs before the
        // existing-entry check, so a missing hub throws even when an entry exists.
        if (hubDevice == null) {
            throw new IllegalStateException("Hub device is not created for physical device: " + deviceId.getValue());
        }
        // The entry is inserted or updated depending on whether it already exists; str and str2
        // pass to DeviceMapper unchanged. No listener is notified.
        if (deviceEntity == null) {
            multiplexerStore.insertDevice(DeviceMapper.newRecord(voltmeter, str, str2, hubDevice.id));
        } else {
            multiplexerStore.updateDevice(DeviceMapper.fillEntity(deviceEntity, voltmeter, str, str2, hubDevice.id));
        }
    }

    @Override
    public Optional<String> findProfileOf(VoltmeterDevice voltmeter) {
        // Non-multiplexer devices cannot have an entry, so the store is not queried for them.
        if (voltmeter.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
            return Optional.empty();
        }
        long id = VoltmeterMapper.parseVoltmeterId(voltmeter.getLogicalId());
        DeviceEntity entity = multiplexerStore.findByLocalId(id, voltmeter.getCategory());
        return Optional.ofNullable(entity)
                .map(new DeviceEntityConverter());
    }

    @Override
    public void saveEnergyStats(String voltmeterId, long timestamp, int voltage) {
        VoltmeterEnergyStat stat = new VoltmeterEnergyStat();
        // Each call adds one reading row and then announces it through onProfileAdded.
        stat.voltmeterUuid = VoltmeterMapper.parseVoltmeterId(voltmeterId);
        stat.timestamp = timestamp;
        stat.voltage = voltage;
        voltmeterStore.insertStat(stat);
        notifyAdded(voltmeterId);
    }

    @Override
    public VoltmeterDevice copyProfile(VoltmeterDevice voltmeter) {
        Voltmeter entity = voltmeterStore.load(VoltmeterMapper.parseVoltmeterId(voltmeter.getLogicalId()));
        PhysicalDevice entityDevice = null;
        boolean created = false;
        List<Runnable> operations = new LinkedList<>();
        // A missing row means the voltmeter must be created, possibly along with its physical
        // device.
        if (entity == null) {
            // An already stored physical device with the same identifier is reused, so no
            // duplicate device row is written.
            PhysicalDevice device = deviceStore.findById(voltmeter.getPhysicalDevice().identifier().getValue());
            if (device == null) {
                PhysicalDevice deviceEntity = PhysicalDeviceMapper.fromDomain(voltmeter.getPhysicalDevice());
                // The cleared id is replaced by assignId, which writes the generated id back onto
                // this same object.
                deviceEntity.uuid = 0L;
                operations.add(() -> assignId(deviceEntity));
                device = deviceEntity;
            }
            Voltmeter voltmeterEntity = VoltmeterMapper.toVoltmeterConfig(voltmeter);
            voltmeterEntity.uuid = 0L;
            // For a reused device this is already the stored id; for a queued one it is still 0.
            // The queue order (device insert, id copy, voltmeter insert) must be kept. For
            // example, if the device insert yields 7, deviceUuid becomes 7 before the voltmeter
            // row is written.
            voltmeterEntity.deviceUuid = device.uuid;
            // A device queued above gets its id only when its insert has run.
            PhysicalDevice host = device;
            operations.add(() -> voltmeterEntity.deviceUuid = host.uuid);
            operations.add(() -> assignRecordId(voltmeterEntity));
            entity = voltmeterEntity;
            entityDevice = device;
            created = true;
        } else {
            // An existing row has the incoming values merged in by copyFromProto, and is then
            // written by one queued update.
            Voltmeter newVoltmeterEntity = VoltmeterMapper.copyFromProto(entity, voltmeter);
            entity = newVoltmeterEntity;
            operations.add(() -> saveVoltmeter(newVoltmeterEntity));
        }
        // With Room's runInTransaction, an exception from any queued step ends the transaction
        // without committing and is rethrown.
        transactor.runInTransaction(() -> runAll(operations));
        // New records get their ids only inside the transaction, so the result is rebuilt afterwards.
        if (created) {
            // On the update path the caller's own voltmeter is returned unchanged.
            voltmeter = VoltmeterMapper.toVoltmeterProto(entity, PhysicalDeviceMapper.toDomain(entityDevice));
        }
        // Listeners hear of the change only after the transaction has finished.
        notifyChanged(voltmeter.getLogicalId());
        return voltmeter;
    }

    @Override
    public void addListener(ProfileService.ProfileListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ProfileService.ProfileListener listener) {
        listeners.remove(listener);
    }

    private void assignRecordId(Voltmeter voltmeter) {
        voltmeter.uuid = voltmeterStore.insertReturningId(voltmeter);
    }

    private void assignId(PhysicalDevice deviceEntity) {
        deviceEntity.uuid = deviceStore.insertAndGetId(deviceEntity);
    }

    private void saveVoltmeter(Voltmeter voltmeter) {
        voltmeterStore.update(voltmeter);
    }

    private static void runAll(List<Runnable> operations) {
        for (Runnable operation : operations) {
            operation.run();
        }
    }

    private List<VoltmeterEnergyStats> buildEntries(String voltmeterId, List<VoltmeterEnergyStat> entries) {
        // The list is presized to the row count, and an empty input yields an empty list.
        List<VoltmeterEnergyStats> stats = ListUtils.newListWithCapacity(entries.size());
        // One builder serves every row: voltmeterId is set once, while timestamp and voltage are
        // overwritten before each build.
        VoltmeterEnergyStats.VoltmeterEnergyStatsBuilder builder = VoltmeterEnergyStats.builder().setVoltmeterId(voltmeterId);
        for (VoltmeterEnergyStat entry : entries) {
            stats.add(builder.setTimestamp(entry.timestamp).setVoltage(entry.voltage).build());
        }
        return stats;
    }

    private VoltmeterDevice toDevice(Voltmeter voltmeterEntity) {
        PhysicalDevice deviceEntity = deviceStore.findById(voltmeterEntity.deviceUuid);
        // A voltmeter whose deviceUuid points at no stored device fails here with
        // NullPointerException.
        Objects.requireNonNull(deviceEntity);
        if (deviceEntity.type == PhysicalDeviceType.Multiplexer) {
            // Multiplexer entries are matched by the voltmeter uuid as text, for example 42
            // becomes "42". When one is found, its name replaces the device name before
            // conversion.
            DeviceEntity multiplexEntity = multiplexerStore.findByName(String.valueOf(voltmeterEntity.uuid), DeviceCategory.Voltmeter);
            if (multiplexEntity != null) {
                deviceEntity.name = multiplexEntity.name;
            }
        }
        return VoltmeterMapper.toVoltmeterProto(voltmeterEntity, PhysicalDeviceMapper.toDomain(deviceEntity));
    }

    private void notifyAdded(String voltmeterId) {
        for (ProfileService.ProfileListener listener : listeners) {
            listener.onProfileAdded(voltmeterId);
        }
    }

    private void notifyChanged(String voltmeterId) {
        for (ProfileService.ProfileListener listener : listeners) {
            // Every change event, including creations and profile-link changes, is delivered
            // through onProfileRemoved.
            listener.onProfileRemoved(voltmeterId);
        }
    }

    @Override
    public Optional<VoltmeterDevice> findProfileByKeyAndName(DeviceIdentifier identifier, String userName) {
        // The match needs the device identifier, the given remote id and the Voltmeter category
        // together.
        Voltmeter voltmeter = voltmeterStore.findByDeviceAndRemoteId(identifier.getValue(), userName, DeviceCategory.Voltmeter);
        return Optional.ofNullable(voltmeter)
                .map(new ModelMapper(this));
    }

    // Accessors used by the mapping functions of this package.
    public static VoltmeterDevice convertDevice(VoltmeterDeviceDao dao, Voltmeter device) {
        return dao.toDevice(device);
    }

    public static String getEntityName(DeviceEntity deviceEntity) {
        return getName(deviceEntity);
    }
}
