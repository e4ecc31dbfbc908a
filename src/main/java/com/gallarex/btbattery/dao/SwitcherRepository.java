/*
 * Stores switcher controllers and their switcher ports through Room DAOs, and turns stored
 * WorkspaceProfileEntity rows back into SwitcherController models by joining the physical device,
 * an optional multiplexer port entry and the port rows. Lookups read through switcherDao and map
 * the result with EntityMapperFunction, which is built around this repository. Calls that change a
 * switcher notify the registered listeners with the switcher's unique id once the change is made.
 * updateController queues its writes as Runnables and runs them in a single Room transaction.
 */
package com.gallarex.btbattery.dao;

import util.Preconditions;
import util.StringUtils;

import device.DeviceCategory;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.data.DeviceEntity;
import app.data.EntityMapper;
import app.data.ProfileDao;
import app.data.WorkspaceProfileEntity;
import app.device.store.PhysicalDevice;
import app.device.store.PhysicalDeviceDao;
import app.device.store.PhysicalDeviceMapper;
import app.devicesync.DeviceResponseMapper;
import app.devicesync.IdConverter;
import app.devicesync.LabelFormatter;
import app.devices.DeviceMapper;
import app.devices.HubDevice;
import app.devices.HubDeviceDao;
import app.devices.MultiplexedDeviceDao;
import app.devices5.DeviceLookup;
import app.devices5.DeviceRepository;
import app.devices5.Switcher;
import app.devices5.SwitcherController;
import app.profile.WorkspaceProfileId;
import androidx.room.RoomDatabase;

final class SwitcherRepository implements DeviceRepository, DeviceLookup {

    /**
     * Used only by updateController, to wrap its queued writes in runInTransaction.
     */
    private final RoomDatabase transactionRunner;

    private final PhysicalDeviceDao deviceDao;

    private final HubDeviceDao hubDao;

    private final MultiplexedDeviceDao portDao;

    private final ProfileDao switcherDao;

    /**
     * Because this is a CopyOnWriteArrayList, notifyListeners iterates over a snapshot, so a
     * listener can add or remove listeners from inside its callback without a
     * ConcurrentModificationException.
     */
    private final Collection listeners;

    /**
     * Supplies the default address for a new port whose address is blank, chosen by the port's
     * type.
     */
    private final LabelFormatter converter;

    SwitcherRepository(RoomDatabase transactionRunner, PhysicalDeviceDao deviceDao,
        HubDeviceDao hubDao,
        ProfileDao switcherDao,
        MultiplexedDeviceDao portDao,
        LabelFormatter converter) {
        this.transactionRunner = transactionRunner;
        this.deviceDao = deviceDao;
        this.hubDao = hubDao;
        this.switcherDao = switcherDao;
        this.portDao = portDao;
        this.converter = converter;

        this.listeners = new CopyOnWriteArrayList();
    }

    /**
     * The value returned as the port name is the entity's remoteId, not its name field.
     */
    private static String extractPortName(app.devices.DeviceEntity entity) {
        return entity.remoteId;
    }

    /**
     * Overwrites uuid with the id that the insert returns, so tasks that run later in the same
     * batch read the stored key from the same object.
     */
    private void persistDevice(PhysicalDevice device) {
        device.uuid = deviceDao.insertAndGetId(device);
    }

    private void insertSwitcher(WorkspaceProfileEntity entity) {
        this.switcherDao.insert(entity);
    }

    private void insertSwitcherPort(DeviceEntity entity) {
        this.switcherDao.insertDevice(entity);
    }

    private void updateSwitcher(WorkspaceProfileEntity entity) {
        this.switcherDao.update(entity);
    }

    private void updateSwitcherPort(DeviceEntity entity) {
        this.switcherDao.updateDevice(entity);
    }

    /**
     * Runs the commands in list order, and updateController depends on that order. An exception
     * stops the remaining commands and leaves runInTransaction, so Room does not commit the
     * transaction.
     */
    private static void runAll(List commands) {
        for (Runnable command : (List<Runnable>) commands) {
            command.run();
        }
    }

    /**
     * entity.timestamp holds the id of the physical device row, as set by bindQuery and
     * updateController. If that row is missing, requireNonNull throws NullPointerException. For a
     * Multiplexer device, the stored port entry's name replaces the device name on this in-memory
     * copy only.
     */
    private SwitcherController createSwitcherInfo(WorkspaceProfileEntity entity) {
        PhysicalDevice device = this.deviceDao.findById(entity.timestamp);
        Objects.requireNonNull(device);
        if (device.type == PhysicalDeviceType.Multiplexer) {
            app.devices.DeviceEntity portEntity = this.portDao.findByName(entity.uniqueId, DeviceCategory.Switcher);
            if (portEntity != null) {
                device.name = portEntity.name;
            }
        }

        // Port rows are found by the switcher's uniqueId, which updateController writes into each
        // port's model field.
        List swEntities = this.switcherDao.listByName(entity.uniqueId);
        return EntityMapper.toProfileModel(entity, PhysicalDeviceMapper.toDomain(device), swEntities);
    }

    /**
     * Despite the listener type's name, this runs after updates and profile changes as well as
     * after removals.
     */
    private void notifyListeners(String switcherId) {
        for (DeviceRepository.DeviceRemovalListener listener : (Collection<DeviceRepository.DeviceRemovalListener>) this.listeners) {
            listener.onDeviceRemoved(switcherId);
        }
    }

    public static SwitcherController buildSwitcherInfo(SwitcherRepository repository,
        WorkspaceProfileEntity entity) {
        return repository.createSwitcherInfo(entity);
    }

    public static String getPortName(app.devices.DeviceEntity entity) {
        return extractPortName(entity);
    }

    @Override
    public Collection getAll() {
        // Maps every row that findAll returns; no filter is applied here, unlike find, which uses
        // findActiveByUniqueId.
        return (Collection) this.switcherDao.findAll().stream().map(new EntityMapperFunction(this)).collect(Collectors.toList());
    }

    @Override
    public Optional find(String id) {
        WorkspaceProfileEntity entity = this.switcherDao.findActiveByUniqueId(id);
        return Optional.ofNullable(entity).map(new EntityMapperFunction(this));
    }

    @Override
    public Optional lookupDevice(String id) {
        return Optional.ofNullable(this.switcherDao.findIdByUniqueId(id)).map(new IdConverter());
    }

    @Override
    public void forgetDevice(String switcherId) {
        // Clears the owning workspace profile of the switcher. If zero rows change, no switcher
        // has that id and no listener is called.
        int updatedRows = this.switcherDao.updateWorkspaceProfile(ProfileDao.WorkspaceProfileUpdateEntity.builder().setWorkspaceProfileId(null).setUniqueId(switcherId).build());
        if (updatedRows != 0) {
            this.notifyListeners(switcherId);
        }

    }

    @Override
    public void attachHandler(String switcherId, WorkspaceProfileId owner) {
        // Sets the owner's id on the switcher row in the same way, and notifies listeners only
        // when a row actually changed.
        int updatedRows = this.switcherDao.updateWorkspaceProfile(ProfileDao.WorkspaceProfileUpdateEntity.builder().setWorkspaceProfileId(owner.getIId()).setUniqueId(switcherId).build());
        if (updatedRows != 0) {
            this.notifyListeners(switcherId);
        }

    }

    @Override
    public Optional findController(String switcherId) {
        return Optional.ofNullable(this.switcherDao.findValue(switcherId));
    }

    @Override
    public Optional findDeviceMatching(DeviceIdentifier peldevik, String switcherId) {
        WorkspaceProfileEntity entity = this.switcherDao.findByDeviceAndRemoteId(peldevik.getValue(), switcherId, DeviceCategory.Switcher);
        return Optional.ofNullable(entity).map(new EntityMapperFunction(this));
    }

    @Override
    public void bindQuery(String switcherId, DeviceIdentifier physicalDevice) {
        // Points the switcher at a different physical device by overwriting timestamp. An unknown
        // id throws IllegalStateException, and listeners are not notified.
        WorkspaceProfileEntity entity = this.switcherDao.findByUniqueId(switcherId);
        if (entity == null) {
            throw new IllegalStateException("Switcher is not saved for: " + switcherId);
        } else {
            entity.timestamp = physicalDevice.getValue();
            this.switcherDao.update(entity);
        }
    }

    @Override
    public Optional findSwitcherInProfile(String switcherId, WorkspaceProfileId peldevik) {
        WorkspaceProfileEntity entity = this.switcherDao.findByUniqueIdAndTimestamp(switcherId, peldevik.getIId());
        return Optional.ofNullable(entity).map(new EntityMapperFunction(this));
    }

    @Override
    public Collection getAllInProfile(WorkspaceProfileId peldevik) {
        return (Collection) (this.switcherDao.listByParent(peldevik.getIId())).stream().map(new EntityMapperFunction(this)).collect(Collectors.toList());
    }

    @Override
    public void removeDevice(String switcherId) {
        // An unknown id is a silent no-op. Otherwise the switcher row is deleted, then any port
        // entry filed under its uniqueId with category Switcher, and listeners are told last.
        WorkspaceProfileEntity entity = this.switcherDao.findByUniqueId(switcherId);
        if (entity != null) {
            this.switcherDao.remove(entity);
            app.devices.DeviceEntity portEntity = this.portDao.findByName(entity.uniqueId, DeviceCategory.Switcher);
            if (portEntity != null) {
                this.portDao.deleteDevice(portEntity);
            }

            this.notifyListeners(entity.uniqueId);
        }
    }

    @Override
    public Optional findSwitcherFor(String switcherId) {
        WorkspaceProfileEntity entity = this.switcherDao.findByUniqueId(switcherId);
        return Optional.ofNullable(entity).map(new EntityMapperFunction(this));
    }

    @Override
    public void addRemovalListener(DeviceRepository.DeviceRemovalListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public Optional findDeviceFor(SwitcherController peldevik) {
        // Only switchers hosted on a Multiplexer have port entries, so other device types return
        // empty without any query.
        if (peldevik.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
            return Optional.empty();
        } else {
            app.devices.DeviceEntity entity = this.portDao.findByName(peldevik.getLogicalId(), peldevik.getCategory());
            return Optional.ofNullable(entity).map(new PortNameFunction());
        }
    }

    @Override
    public Optional findFirstMatching(DeviceIdentifier device) {
        WorkspaceProfileEntity entity = this.switcherDao.findById(device.getValue());
        return Optional.ofNullable(entity).map(new EntityMapperFunction(this));
    }

    @Override
    public SwitcherController updateController(SwitcherController peldevik) {
        // Whether to insert or update is decided by looking up the model's logical id. If no row
        // has that id, a new row is created under a fresh random uniqueId, and the returned model
        // is rebuilt from that row.
        WorkspaceProfileEntity existingEntity = this.switcherDao.findByUniqueId(peldevik.getLogicalId());
        // Database writes are collected first and then run in a single transaction
        List tasks = new LinkedList();
        if (existingEntity == null) {
            PhysicalDevice physicalDevice = this.deviceDao.findById(peldevik.getPhysicalDevice().identifier().getValue());

            if (physicalDevice == null) {
                physicalDevice = PhysicalDeviceMapper.fromDomain(peldevik.getPhysicalDevice());
                // uuid is reset to 0 before the queued insert, and persistDevice later replaces it
                // with the id that insertAndGetId returns. For example, a new device gets 0 here
                // and holds the generated key by the time the timestamp task runs.
                physicalDevice.uuid = 0L;
                PhysicalDevice created = physicalDevice;
                tasks.add((Runnable) () -> this.persistDevice(created));
            }

            WorkspaceProfileEntity newEntity = EntityMapper.toProfileEntity(peldevik);
            newEntity.uniqueId = UUID.randomUUID().toString();
            newEntity.timestamp = physicalDevice.uuid;
            // A device queued above gets its id only when its insert has run.
            PhysicalDevice host = physicalDevice;
            tasks.add((Runnable) () -> newEntity.timestamp = host.uuid);
            tasks.add((Runnable) () -> this.insertSwitcher(newEntity));
            // Ports link to their parent through model = newEntity.uniqueId, which is known before
            // any insert, so unlike timestamp they need no deferred fix-up.
            List switcherEntities = new ArrayList();

            for (Switcher device : (List<Switcher>) peldevik.getSwitcherList()) {
                DeviceEntity createdEntity = EntityMapper.toDeviceEntity(device);
                createdEntity.uniqueId = UUID.randomUUID().toString();
                createdEntity.model = newEntity.uniqueId;
                // A blank address is replaced with the converter's unit for the port's type. A
                // non-blank address from the model is kept.
                if (StringUtils.isBlank(createdEntity.address)) {
                    createdEntity.address = this.converter.getUnit(createdEntity.type);
                }

                tasks.add((Runnable) () -> this.insertSwitcherPort(createdEntity));
                switcherEntities.add(createdEntity);
            }

            peldevik = EntityMapper.toProfileModel(newEntity, PhysicalDeviceMapper.toDomain(physicalDevice), switcherEntities);
        } else {
            // In the update path, the model's fields are merged into the existing row, so the
            // stored uniqueId and any fields the copy leaves alone are kept.
            WorkspaceProfileEntity updated = EntityMapper.copyProfileFields(existingEntity, peldevik);
            tasks.add((Runnable) () -> this.updateSwitcher(updated));

            for (Switcher device : (List<Switcher>) peldevik.getSwitcherList()) {
                // Each port is matched by its logical id to its stored row, which is changed in
                // place and then written by a queued update.
                DeviceEntity deviceEntity = this.switcherDao.findDeviceByKey(device.getLogicalId());
                EntityMapper.copyDeviceFields(deviceEntity, device);
                tasks.add((Runnable) () -> this.updateSwitcherPort(deviceEntity));
            }
        }

        // Listeners are called only after the transaction returns. If any task throws, the
        // exception propagates, so neither notification nor the return happens.
        this.transactionRunner.runInTransaction(() -> runAll(tasks));
        this.notifyListeners(peldevik.getLogicalId());
        return peldevik;
    }

    @Override
    public void updateCredentials(SwitcherController peldevik, String wiring, String relayId) {
        // Only switchers on a Multiplexer may carry wiring data. A hub device must exist for the
        // physical device, or IllegalStateException is thrown. After that, the port entry is
        // inserted when none matches the logical id and category, and updated through fillEntity
        // otherwise.
        Preconditions.checkArgument(peldevik.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer);
        app.devices.DeviceEntity existing = this.portDao.findByName(peldevik.getLogicalId(), peldevik.getCategory());
        DeviceIdentifier deviceId = peldevik.getPhysicalDevice().identifier();
        HubDevice parent = this.hubDao.findHubDeviceByDeviceId(deviceId.getValue());
        if (parent == null) {
            throw new IllegalStateException("Hub device is not created for physical device: " + deviceId.getValue());
        } else {
            if (existing == null) {
                app.devices.DeviceEntity entity = DeviceMapper.newRecord(peldevik, wiring, relayId, parent.id);
                this.portDao.insertDevice(entity);
            } else {
                this.portDao.updateDevice(DeviceMapper.fillEntity(existing, peldevik, wiring, relayId, parent.id));
            }

        }
    }

    @Override
    public void removeRemovalListener(DeviceRepository.DeviceRemovalListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void saveDevice(Switcher device) {
        // Updates one stored port in place. An unknown logical id throws IllegalArgumentException.
        DeviceEntity deviceEntity = this.switcherDao.findDeviceByKey(device.getLogicalId());
        if (deviceEntity == null) {
            throw new IllegalArgumentException("Switcher does not exist: " + device.getLogicalId());
        } else {
            EntityMapper.copyDeviceFields(deviceEntity, device);
            this.switcherDao.updateDevice(deviceEntity);
            // deviceEntity.model holds the parent switcher's uniqueId, so listeners receive the
            // switcher id rather than the port id.
            this.notifyListeners(deviceEntity.model);
        }
    }

    @Override
    public Optional findWithIndex(String identifier, int index) {
        return Optional.ofNullable(this.switcherDao.findDeviceAt(identifier, index)).map(new DeviceResponseMapper());
    }
}
