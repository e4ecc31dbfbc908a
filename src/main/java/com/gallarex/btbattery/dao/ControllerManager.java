/*
 * Keeps Peldevik controllers, their settings and boost records, groups, profiles and hub device
 * links in Room tables, and converts rows to domain models when they are read. Read methods look a
 * row up in one DAO and either wrap it in an Optional or map each row through a converter
 * function. Write methods change rows through the DAOs and then tell the registered listeners
 * which controller, group or profile changed. withSettings and withBoostSettings queue their
 * writes as Runnables and run them in one Room transaction, so a newly inserted device id reaches
 * the controller row before that row is written.
 */
package com.gallarex.btbattery.dao;

import app.devicesync.BoostIdConverter;
import app.devicesync.IdConverter;
import app.devicesync.LabelConverter;
import app.devicesync.LabelFormatter;
import app.devicesync.TagConverter;

import device.DeviceCategory;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import app.devices.DeviceEntity;
import app.devices.DeviceMapper;
import app.devices.HubDevice;
import app.devices.HubDeviceDao;
import app.devices.MultiplexedDeviceDao;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.braromex.PeldevikBoostSettings;
import app.braromex.PeldevikControllerProfile;
import app.braromex.PeldevikControllerNamedProfile;
import app.braromex.ControllerService;
import app.braromex.ControllerStore;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerSettings;
import app.braromex.PeldevikGroup;

import app.controller.db.BoostRecord;
import app.controller.db.Controller;
import app.controller.db.ControllerDao;
import app.controller.db.WorkspaceDao;
import app.controller.db.ControllerGroupPair;
import app.controller.db.ControllerProfileDao;
import app.controller.db.ControllerSettings;
import app.controller.db.ControllerSettingsDao;
import app.controller.db.ModelMapper;
import app.controller.db.PeldevikGroupDao;
import app.controller.db.SettingsDao;

import app.device.store.PhysicalDevice;
import app.device.store.PhysicalDeviceDao;
import app.device.store.PhysicalDeviceMapper;

import app.profile.WorkspaceProfileId;

import androidx.room.RoomDatabase;

import util.Preconditions;
import util.StringUtils;

/**
 * One instance shares its DAOs with every caller. The listener lists are the only mutable state it
 * owns. Each write method notifies listeners only after its DAO calls return without throwing.
 */
final class ControllerManager implements ControllerService, ControllerStore {

    /**
     * Used only for runInTransaction, which commits the queued writes of withSettings and
     * withBoostSettings together, or rolls them back when a task throws.
     */
    private final RoomDatabase executor;

    private final PhysicalDeviceDao deviceStore;

    private final HubDeviceDao hubStore;

    private final WorkspaceDao controllerStore;

    private final PeldevikGroupDao linkStore;

    private final ControllerSettingsDao labelStore;

    private final SettingsDao boostStore;

    private final ControllerProfileDao tagStore;

    /**
     * Holds the DeviceEntity rows that link a controller on a Multiplexer device to its hub. Rows
     * are looked up by controller id and category.
     */
    private final MultiplexedDeviceDao hubRegistry;

    /**
     * Produces generated names: getDescription names a new group from the group count, and
     * formatLong names an unnamed profile from a profile count.
     */
    private final LabelFormatter idGenerator;

    // events
    private final Collection changeListeners;
    /**
     * These are raw collections. The casts in the notify methods show that changeListeners holds
     * StatusListener objects, pageListeners holds SettingListener objects and stateListeners holds
     * IdListener objects. An object of another type fails with ClassCastException only when a
     * notification iterates over it.
     */
    private final Collection pageListeners;
    private final Collection stateListeners;


    /**
     * Stores the DAOs as given, with no null checks, and starts with empty listener lists.
     */
    ControllerManager(RoomDatabase pool, PhysicalDeviceDao devices, HubDeviceDao hubs, WorkspaceDao controllers, PeldevikGroupDao groups, ControllerSettingsDao labels, SettingsDao boosts,
                      ControllerProfileDao relations, MultiplexedDeviceDao hubDevices, LabelFormatter counter) {
        executor = pool;
        deviceStore = devices;
        hubStore = hubs;
        controllerStore = controllers;
        linkStore = groups;
        labelStore = labels;
        boostStore = boosts;
        tagStore = relations;
        hubRegistry = hubDevices;
        idGenerator = counter;
        // CopyOnWriteArrayList lets a listener add or remove listeners while a notification loop
        // runs. The loop keeps iterating the snapshot taken when it started, so the change applies
        // from the next notification.
        changeListeners = new CopyOnWriteArrayList<>();
        pageListeners = new CopyOnWriteArrayList<>();
        stateListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Runs the tasks in list order on the caller's thread. Order matters because a device insert
     * must set its uuid before the task that copies that uuid into the controller runs.
     */
    private static void runAll(List actions) {
        for (Runnable i : (List<Runnable>) actions) i.run();
    }

    /**
     * insertAndGetId's result replaces the entity's uuid, so later queued tasks that read
     * item.uuid see the stored id.
     */
    private void refreshDevice(PhysicalDevice item) {
        item.uuid = deviceStore.insertAndGetId(item);
    }

    private void saveController(Controller item) {
        controllerStore.insert(item);
    }

    private void saveBoost(BoostRecord item) {
        boostStore.save(item);
    }

    private void updateController(Controller item) {
        controllerStore.update(item);
    }

    /**
     * Returns true for profiles whose isSupported() is false. saveProfile counts these to number a
     * new unnamed profile.
     */
    private static boolean isLive(PeldevikControllerNamedProfile item) {
        return !item.isSupported();
    }

    /**
     * Copies the pair's uuid into uniqueId and its groupId into name. No other field is set.
     */
    private PeldevikControllerNamedProfile toProfileSummary(ControllerGroupPair item) {
        return PeldevikControllerNamedProfile.builder().uniqueId(item.uuid).name(item.groupId).build();
    }

    /**
     * requireNonNull throws NullPointerException when the controller points at a device row that
     * no longer exists. For a Multiplexer device, the name comes from the hub link row when one
     * exists. That change is made on the loaded device object before conversion and is not written
     * back.
     */
    private PeldevikController toControllerModel(Controller item) {
        PhysicalDevice device = Objects.requireNonNull(deviceStore.findById(item.peldevikDeviceUuid));
        if (device.type == PhysicalDeviceType.Multiplexer) {
            DeviceEntity mapped = hubRegistry.findByName(item.uuid, DeviceCategory.PeldevikController);
            if (mapped != null) {
                device.name = mapped.name;
            }
        }
        return ModelMapper.toStatusModel(item, PhysicalDeviceMapper.toDomain(device));
    }

    /**
     * Each group conversion runs listForPrefix with the group's uuid, so mapping n groups issues n
     * extra controller queries.
     */
    private PeldevikGroup toGroupModel(app.controller.db.PeldevikGroup item) {
        return ModelMapper.toGroupModel(item, this.listForPrefix(item.uuid));
    }

    /**
     * Calls onSettingChanged on each SettingListener with the two ids in the order given. rename
     * passes the group id first and the controller id second.
     */
    private void notifyRenamed(String oldName, String newName) {
        for (SettingListener i : (Collection<SettingListener>) pageListeners) {
            i.onSettingChanged(oldName, newName);
        }
    }

    private void notifyControllerChanged(String uuid) {
        for (StatusListener i : (Collection<StatusListener>) changeListeners) {
            i.onStatusChanged(uuid);
        }
    }

    /**
     * Loops over ids first and listeners second, so each listener hears every id in the
     * collection's order. An empty collection sends nothing.
     */
    private void notifyControllersChanged(Collection uuids) {
        for (String uuid : (Collection<String>) uuids) {
            for (StatusListener i : (Collection<StatusListener>) changeListeners) {
                i.onStatusChanged(uuid);
            }
        }
    }

    /**
     * Each SettingListener receives onSettingRemoved with the id. updateStatus, rename, setValue,
     * deleteEntry, mergeEntry and discard all send it, for inserts and updates as well as
     * deletions.
     */
    private void notifyGroupChanged(String id) {
        for (SettingListener i : (Collection<SettingListener>) pageListeners) {
            i.onSettingRemoved(id);
        }
    }

    /**
     * Sends onStatusCleared to StatusListeners. saveProfile and removeProfile call it with a
     * profile uuid rather than a controller uuid.
     */
    private void notifyDeviceChanged(String uuid) {
        for (StatusListener i : (Collection<StatusListener>) changeListeners) {
            i.onStatusCleared(uuid);
        }
    }

    /**
     * Sends onSettingAdded. setValue passes the group id and then the controller id, and discard
     * sends one call per controller of the deleted group.
     */
    private void notifyRelinked(String oldName, String newName) {
        for (SettingListener i : (Collection<SettingListener>) pageListeners) {
            i.onSettingAdded(oldName, newName);
        }
    }

    /**
     * These public static wrappers expose the private conversions to code that holds a manager
     * reference. Each one only delegates.
     */
    public static String hubIdOf(DeviceEntity i) {
        return readHubId(i);
    }

    public static PeldevikGroup mapGroup(ControllerManager m, app.controller.db.PeldevikGroup i) {
        return m.toGroupModel(i);
    }

    public static PeldevikController mapController(ControllerManager m, Controller i) {
        return m.toControllerModel(i);
    }

    public static PeldevikControllerNamedProfile mapProfile(ControllerManager m, ControllerGroupPair i) {
        return m.toProfileSummary(i);
    }

    /**
     * Reads remoteId straight from the entity, so a null entity throws NullPointerException.
     */
    private static String readHubId(DeviceEntity i) {
        return i.remoteId;
    }

    /**
     * Does the same as refreshDevice. withSettings queues this one, and withBoostSettings queues
     * refreshDevice.
     */
    private void refreshNewDevice(PhysicalDevice item) {
        item.uuid = deviceStore.insertAndGetId(item);
    }

    private void saveNewController(Controller item) {
        controllerStore.insert(item);
    }

    private void updateBoost(BoostRecord item) {
        boostStore.update(item);
    }

    private static void runAllQueued(List queue) {
        for (Runnable i : (List<Runnable>) queue) i.run();
    }

    private void saveLabel(ControllerSettings item) {
        labelStore.insertSettings(item);
    }

    private void updateControllerLater(Controller item) {
        controllerStore.update(item);
    }

    private void updateLabel(ControllerSettings item) {
        labelStore.updateSettings(item);
    }

    @Override
    public void removeIdListener(IdListener i) {
        this.stateListeners.remove(i);
    }

    /**
     * Converts only loadActive rows, each turned into a PeldevikController by ConvertGFunction.
     * listAllKeys does the same over loadAll.
     */
    @Override
    public Collection listIdentifiers() {
        return (Collection) this.controllerStore.loadActive().stream()
                .map(new ConvertGFunction(this))
                .collect(Collectors.toList());
    }

    /**
     * Converts every row of the profile DAO with TagConverter.
     */
    @Override
    public Collection listControllers() {
        return (Collection) this.tagStore.getAll().stream()
                .map(new TagConverter())
                .collect(Collectors.toList());
    }

    @Override
    public void addSettingListener(SettingListener i) {
        this.pageListeners.add(i);
    }

    /**
     * Throws IllegalArgumentException, rather than returning empty, when the controller row or its
     * device row is missing. For a Multiplexer device the result is the type of the device whose
     * remote id equals the controller uuid, or empty when no such device exists. For any other
     * device it is the device's own type.
     */
    @Override
    public Optional findValue(String uuid) {
        Controller peldevikController = this.controllerStore.findByUnique(uuid);
        if (peldevikController == null) {
            throw new IllegalArgumentException("Controller is not found: " + uuid);
        }

        PhysicalDevice physicalDevice = this.deviceStore.findById(peldevikController.peldevikDeviceUuid);
        if (physicalDevice == null) {
            throw new IllegalArgumentException("Device is not found: " + peldevikController.deviceId);
        }

        PhysicalDeviceType type = physicalDevice.type;
        if (type == PhysicalDeviceType.Multiplexer) {
            PhysicalDevice hubDeviceEntity = this.deviceStore.findByRemoteId(uuid);
            return hubDeviceEntity == null
                    ? Optional.empty()
                    : Optional.of(hubDeviceEntity.type);
        }

        return Optional.of(type);
    }

    @Override
    public Collection listValuesFor(String id) {
        return this.controllerStore.loadByName(id);
    }

    /**
     * Looks up the boost record stored for the given controller uuid and converts it with
     * BoostIdConverter. Returns empty when no record exists.
     */
    @Override
    public Optional findFirstMatch(String groupName) {
        return Optional.ofNullable(this.boostStore.findByControllerUuid(groupName))
                .map(new BoostIdConverter());
    }

    /**
     * Accepts only controllers on a Multiplexer device; any other type fails the precondition. The
     * hub row for the physical device must exist, or IllegalStateException is thrown before
     * anything is written. The link row for the controller and category is then inserted if
     * missing, or refilled in place, with value, status and the hub's deviceId.
     */
    @Override
    public void updateField(PeldevikController peldevikController, String value, String status) {
        Preconditions.checkArgument(peldevikController.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer);
        DeviceEntity hubEntity = this.hubRegistry.findByName(peldevikController.getLogicalId(), peldevikController.getCategory());
        DeviceIdentifier identifier = peldevikController.getPhysicalDevice().identifier();
        HubDevice hubDeviceEntity = this.hubStore.findHubDeviceByDeviceId(identifier.getValue());
        if (hubDeviceEntity == null) {
            throw new IllegalStateException("Hub device is not created for physical device: " + identifier.getValue());
        }
        if (hubEntity == null) {
            this.hubRegistry.insertDevice(DeviceMapper.newRecord(peldevikController, value, status, hubDeviceEntity.deviceId));
        } else {
            this.hubRegistry.updateDevice(DeviceMapper.fillEntity(hubEntity, peldevikController, value, status, hubDeviceEntity.deviceId));
        }
    }

    @Override
    public Collection listAllKeys() {
        return (Collection) this.controllerStore.loadAll().stream()
                .map(new ConvertGFunction(this))
                .collect(Collectors.toList());
    }

    @Override
    public void addIdListener(IdListener i) {
        this.stateListeners.add(i);
    }

    @Override
    public void removeStatusListener(StatusListener i) {
        this.changeListeners.remove(i);
    }

    /**
     * Returns the unique id of the group with the given name, or empty.
     */
    @Override
    public Optional findController(String id) {
        return Optional.ofNullable(this.linkStore.getUniqueIdByName(id));
    }


    @Override
    public Optional findByAlias(String name) {
        return Optional.ofNullable(this.linkStore.findGroupByName(name))
                .map(new DeviceMapFunction(this));
    }

    /**
     * from is passed on as a controller id and to as a group id. The controller is moved into the
     * group, and then its workspace profile id is set to the one stored for the group. Nothing is
     * notified when updateGroup changes no row, for example when the controller uuid is unknown.
     */
    @Override
    public void rename(String from, String to) {
        if (this.controllerStore.updateGroup(new ControllerDao.ProfileRecord(from, to)) != 0) {
            // getWorkspaceProfileId can return null (findLoaded wraps it with ofNullable), and
            // that null is then written onto the controller.
            Long idx = this.linkStore.getWorkspaceProfileId(to);
            this.controllerStore.updateSettings(ControllerDao.WorkspaceProfileUpdateEntity.builder()
                    .workspaceProfileId(idx).uniqueId(from).build());

            notifyControllerChanged(from);
            notifyGroupChanged(to);
            notifyRenamed(to, from);
        }
    }

    /**
     * Clears the controller's group by writing null. to is used only in the notifications and is
     * not checked against the stored group.
     */
    @Override
    public void setValue(String from, String to) {
        if (this.controllerStore.updateGroup(new ControllerDao.ProfileRecord(from, null)) != 0) {
            notifyControllerChanged(from);
            notifyGroupChanged(to);
            notifyRelinked(to, from);

        }
    }

    /**
     * Deletes only when the profile row exists. An unknown uuid is a silent no-op with no
     * notification.
     */
    @Override
    public void removeProfile(String uuid) {
        app.controller.db.ControllerProfile peldevikProfileEntity = this.tagStore.findByUuid(uuid);
        if (peldevikProfileEntity != null) {
            this.tagStore.delete(peldevikProfileEntity);
            notifyDeviceChanged(uuid);
        }
    }

    @Override
    public Optional findByName(String profileName) {
        return Optional.ofNullable(this.tagStore.findByControllerUuid(profileName))
                .map(new TagConverter());
    }

    /**
     * Upserts by controller uuid. An existing row keeps its uuid and takes the new summary fields,
     * while a new row gets a random uuid. Listeners are notified in both cases, and the single
     * write runs outside any transaction.
     */
    @Override
    public void storeSettings(String controllerUuid, PeldevikControllerSettings peldevikControllerSettings) {
        ControllerSettings existingLabel = this.labelStore.findSettingsByControllerUuid(controllerUuid);
        if (existingLabel != null) {
            ControllerSettings newLabel = ModelMapper.copySummaryFields(existingLabel, peldevikControllerSettings);
            this.labelStore.updateSettings(newLabel);
        } else {
            ControllerSettings newLabel = ModelMapper.copySummaryFields(new ControllerSettings(), peldevikControllerSettings);
            newLabel.uuid = UUID.randomUUID().toString();
            newLabel.controllerUuid = controllerUuid;
            this.labelStore.insertSettings(newLabel);
        }

        notifyControllerChanged(controllerUuid);

    }

    /**
     * Touches no store and only forwards the port string to each IdListener.
     */
    @Override
    public void reset(String port) {
        for (IdListener i : (Collection<IdListener>) this.stateListeners) {
            i.onId(port);
        }
    }

    /**
     * Loads the controllers that loadByUnique returns for a group id and converts each one.
     * toGroupModel relies on this to fill a group's controller list.
     */
    @Override
    public Collection listForPrefix(String groupId) {
        return (Collection) this.controllerStore.loadByUnique(groupId).stream()
                .map(new ConvertGFunction(this))
                .collect(Collectors.toList());
    }

    /**
     * Creates or updates a controller together with its settings row. All writes are queued and
     * run in one transaction at the end, so a failure in any write rolls all of them back and
     * skips the notification. The lookups made while building the queue run before that
     * transaction starts.
     */
    @Override
    public PeldevikController withSettings(PeldevikController profile, PeldevikControllerSettings status) {
        Controller peldevikController = this.controllerStore.findByUnique(profile.getLogicalId());
        List<Runnable> tasks = new LinkedList<>();
        // For a new controller, an existing device row is reused when one matches the physical
        // device id; otherwise the device is inserted first. The controller insert and the
        // settings insert then follow in that order, each with a fresh random uuid.
        if (peldevikController == null) {
            PhysicalDevice physicalDeviceEntity = this.deviceStore.findById(profile.getPhysicalDevice().identifier().getValue());
            if (physicalDeviceEntity == null) {
                physicalDeviceEntity = PhysicalDeviceMapper.fromDomain(profile.getPhysicalDevice());
                physicalDeviceEntity.uuid = 0L;
                PhysicalDevice i = physicalDeviceEntity;
                tasks.add(() -> this.refreshNewDevice(i));
            }
            peldevikController = ModelMapper.copyStatusFields(new Controller(), profile);
            peldevikController.uuid = UUID.randomUUID().toString();
            peldevikController.peldevikDeviceUuid = physicalDeviceEntity.uuid;
            Controller i = peldevikController;
            // A device queued above gets its id only when its insert has run.
            PhysicalDevice host = physicalDeviceEntity;
            tasks.add(() -> i.peldevikDeviceUuid = host.uuid);
            tasks.add(() -> this.saveNewController(i));

            ControllerSettings peldevikControllerEntity = ModelMapper.fromSummaryModel(status);
            peldevikControllerEntity.uuid = UUID.randomUUID().toString();
            peldevikControllerEntity.controllerUuid = peldevikController.uuid;
            ControllerSettings i2 = peldevikControllerEntity;
            tasks.add(() -> this.saveLabel(i2));

            // The caller gets a model rebuilt from the new controller row. It is built here,
            // before the queued writes run, and the notification below uses this model's logical
            // id.
            profile = ModelMapper.toStatusModel(peldevikController, PhysicalDeviceMapper.toDomain(physicalDeviceEntity));
        } else {
            // For an existing controller, copyStatusFields writes the profile's fields into the
            // loaded row, and the update is queued rather than run now.
            Controller i = ModelMapper.copyStatusFields(peldevikController, profile);
            tasks.add(() -> this.updateControllerLater(i));
            ControllerSettings controllerSettingsEntity = this.labelStore.findSettingsByControllerUuid(peldevikController.uuid);
            // A controller stored without settings gets a new row, which the copy below fills
            // before the queued insert runs.
            if (controllerSettingsEntity == null) {
                controllerSettingsEntity = new ControllerSettings();
                controllerSettingsEntity.uuid = UUID.randomUUID().toString();
                controllerSettingsEntity.controllerUuid = peldevikController.uuid;
                ControllerSettings created = controllerSettingsEntity;
                tasks.add(() -> this.saveLabel(created));
            }
            // Mutates the entity in place. The queued saveLabel and updateLabel hold this same
            // object, so both see the copied fields when they run.
            ModelMapper.copySummaryFields(controllerSettingsEntity, status);

            ControllerSettings i2 = controllerSettingsEntity;
            // Queued after any insert above, so a new row is inserted and then updated with the
            // same values.
            tasks.add(() -> this.updateLabel(i2));
        }

        // Room's runInTransaction lets a task's exception propagate after rolling back, so the
        // notification below runs only after a commit.
        this.executor.runInTransaction(() -> runAll(tasks));
        this.notifyControllerChanged(profile.getLogicalId());
        return profile;
    }

    @Override
    public void removeSettingListener(SettingListener i) {
        this.pageListeners.remove(i);
    }

    /**
     * Returns the settings row for the controller uuid, converted with LabelConverter.
     */
    @Override
    public Optional tryGet(String key) {
        return Optional.ofNullable(this.labelStore.findSettingsByControllerUuid(key))
                .map(new LabelConverter());
    }

    /**
     * Converts the controllers that loadByProfile returns for the profile's id.
     */
    @Override
    public Collection listByFilter(WorkspaceProfileId index) {
        return (Collection) (this.controllerStore.loadByProfile(index.getIId())).stream()
                .map(new ConvertGFunction(this))
                .collect(Collectors.toList());
    }

    /**
     * Converts the groups that getGroupsSince returns for the profile's id.
     */
    @Override
    public Collection listMatching(WorkspaceProfileId index) {
        return (Collection) (this.linkStore.getGroupsSince(index.getIId())).stream()
                .map(new DeviceMapFunction(this))
                .collect(Collectors.toList());
    }

    /**
     * This follows the same queued-transaction pattern as withSettings, but writes a boost record
     * instead of controller settings. It accepts only PeldevikBoost or Multiplexer devices.
     */
    @Override
    public PeldevikController withBoostSettings(PeldevikController profile, PeldevikBoostSettings settings) {
        Preconditions.checkArgument(profile.getPhysicalDevice().type() == PhysicalDeviceType.PeldevikBoost
                || profile.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer);

        Controller peldevikController = this.controllerStore.findByUnique(profile.getLogicalId());
        List<Runnable> tasks = new LinkedList<>();
        if (peldevikController == null) {
            PhysicalDevice physicalDeviceEntity = this.deviceStore.findById(profile.getPhysicalDevice().identifier().getValue());
            if (physicalDeviceEntity == null) {
                physicalDeviceEntity = PhysicalDeviceMapper.fromDomain(profile.getPhysicalDevice());
                physicalDeviceEntity.uuid = 0L;
                PhysicalDevice i = physicalDeviceEntity;
                tasks.add(() -> this.refreshDevice(i));
            }
            peldevikController = ModelMapper.copyStatusFields(new Controller(), profile);
            peldevikController.uuid = UUID.randomUUID().toString();
            peldevikController.peldevikDeviceUuid = physicalDeviceEntity.uuid;
            Controller i = peldevikController;
            // A device queued above gets its id only when its insert has run.
            PhysicalDevice host = physicalDeviceEntity;
            tasks.add(() -> i.peldevikDeviceUuid = host.uuid);
            tasks.add(() -> this.saveController(i));

            // fromHandleModel builds the boost row from the settings. It is queued after the
            // controller insert, so the controllerUuid it holds is already stored when it is
            // written.
            BoostRecord boostRecordEntity = ModelMapper.fromHandleModel(settings);
            boostRecordEntity.uuid = UUID.randomUUID().toString();
            boostRecordEntity.controllerUuid = peldevikController.uuid;
            BoostRecord i2 = boostRecordEntity;
            tasks.add(() -> this.saveBoost(i2));

            profile = ModelMapper.toStatusModel(peldevikController, PhysicalDeviceMapper.toDomain(physicalDeviceEntity));
        } else {
            Controller i = ModelMapper.copyStatusFields(peldevikController, profile);
            tasks.add(() -> this.updateController(i));
            // A controller without a boost record gets a new one. As in withSettings, the record
            // is inserted and then updated with the copied fields.
            BoostRecord boostRecordEntity = this.boostStore.findByControllerUuid(peldevikController.uuid);
            if (boostRecordEntity == null) {
                boostRecordEntity = new BoostRecord();
                boostRecordEntity.uuid = UUID.randomUUID().toString();
                boostRecordEntity.controllerUuid = peldevikController.uuid;
                BoostRecord created = boostRecordEntity;
                tasks.add(() -> this.saveBoost(created));
            }
            ModelMapper.copyHandleFields(boostRecordEntity, settings);

            BoostRecord i2 = boostRecordEntity;
            tasks.add(() -> this.updateBoost(i2));
        }

        this.executor.runInTransaction(() -> runAllQueued(tasks));
        this.notifyControllerChanged(profile.getLogicalId());
        return profile;
    }

    /**
     * Listeners are told only when the group row changed. Its controllers are loaded only if
     * updateWorkspaceProfileOfGroup changed any, otherwise an empty list is announced.
     */
    @Override
    public void deleteEntry(String from) {
        // Writing a null workspace profile id detaches the group from its profile, and the group's
        // controllers are then detached with the same null.
        if (this.linkStore.updateWorkspaceProfile(PeldevikGroupDao.WorkspaceProfileUpdateEntity.builder()
                .workspaceProfileId(null).uniqueId(from).build()) != 0) {
            Collection keySet;
            if (this.controllerStore.updateWorkspaceProfileOfGroup(from, null) != 0) {
                // loadByName with the group id supplies the controller ids passed to
                // notifyControllersChanged.
                keySet = this.controllerStore.loadByName(from);
            } else {
                keySet = Collections.emptyList();
            }

            Collection affectedGroups = keySet;
            notifyControllersChanged(affectedGroups);
            notifyGroupChanged(from);
        }

    }

    @Override
    public Optional findProfile(String index) {
        return Optional.ofNullable(this.tagStore.findByUuid(index))
                .map(new TagConverter());
    }


    @Override
    public Optional findKey(String uuid) {
        return Optional.ofNullable(this.controllerStore.findByKey(uuid))
                .map(new ConvertGFunction(this));
    }

    @Override
    public Optional findEntry(String from) {
        return Optional.ofNullable(this.controllerStore.getWorkspaceProfileId(from))
                .map(new IdConverter());
    }

    /**
     * Sets the controller's workspace profile id to null, and notifies only when a row changed.
     */
    @Override
    public void clearEntry(String from) {
        ControllerDao.WorkspaceProfileUpdateEntity i = ControllerDao.WorkspaceProfileUpdateEntity.builder()
                .workspaceProfileId(null).uniqueId(from).build();
        if (this.controllerStore.updateSettings(i) != 0) {
            notifyControllerChanged(from);
        }

    }

    /**
     * Sets the controller's workspace profile id to idx's id, and notifies only when a row
     * changed.
     */
    @Override
    public void putEntry(String groupId, WorkspaceProfileId idx) {
        ControllerDao.WorkspaceProfileUpdateEntity i = ControllerDao.WorkspaceProfileUpdateEntity.builder()
                .workspaceProfileId(idx.getIId()).uniqueId(groupId).build();
        if (this.controllerStore.updateSettings(i) != 0) {
            notifyControllerChanged(groupId);
        }
    }

    /**
     * Follows the same steps as deleteEntry, but moves the group and then its controllers to to's
     * id. If the group row is unchanged, nothing else is written. If only the controller update
     * changes no row, an empty list is announced and the group is still notified.
     */
    @Override
    public void mergeEntry(String from, WorkspaceProfileId to) {
        if (this.linkStore.updateWorkspaceProfile(PeldevikGroupDao.WorkspaceProfileUpdateEntity.builder()
                .workspaceProfileId(to.getIId()).uniqueId(from).build()) != 0) {
            Collection keySet = this.controllerStore.updateWorkspaceProfileOfGroup(from, to.getIId()) != 0 ? this.controllerStore.loadByName(from) : Collections.emptyList();


            Collection controllerIds = keySet;
            notifyControllersChanged(controllerIds);
            notifyGroupChanged(from);
        }

    }

    /**
     * Finds the controller by device id and remote id, limited to the PeldevikController category.
     */
    @Override
    public Optional findInCategory(DeviceIdentifier category, String detail) {
        return Optional.ofNullable(this.controllerStore.findByDeviceAndRemoteId(category.getValue(), detail, DeviceCategory.PeldevikController))
                .map(new ConvertGFunction(this));
    }

    /**
     * Points an existing controller at another device. Throws IllegalStateException when the
     * controller is unknown, and notifies no listener.
     */
    @Override
    public void setCategory(String controllerUuid, DeviceIdentifier deviceId) {
        Controller peldevikController = this.controllerStore.findByUnique(controllerUuid);
        if (peldevikController == null) {
            throw new IllegalStateException("Peldevik is not saved for: " + controllerUuid);
        }

        peldevikController.peldevikDeviceUuid = deviceId.getValue();
        this.controllerStore.update(peldevikController);
    }

    @Override
    public Optional getOrCreate(String key, WorkspaceProfileId uid) {
        return Optional.ofNullable(this.linkStore.findGroupByIdAndTime(key, uid.getIId()))
                .map(new DeviceMapFunction(this));
    }

    /**
     * Builds a group that is not saved. Its name is getDescription of the current group count, so
     * with 3 groups stored it is getDescription(3), and its id is a random uuid. Nothing is
     * written, so two calls made before an insert get the same name.
     */
    @Override
    public PeldevikGroup getStatus() {
        return PeldevikGroup.newBuilder()
                .setName(this.idGenerator.getDescription(this.linkStore.getCount()))
                .setIdentifier(UUID.randomUUID().toString())
                .build();
    }

    /**
     * Deletes the controller, then any hub link row recorded for it under the PeldevikController
     * category. Unknown uuids do nothing, and the two deletes do not share a transaction.
     */
    @Override
    public void clearKey(String uuid) {
        Controller peldevikController = this.controllerStore.findByUnique(uuid);
        if (peldevikController != null) {
            this.controllerStore.delete(peldevikController);
            DeviceEntity hubDeviceEntity = this.hubRegistry.findByName(peldevikController.uuid, DeviceCategory.PeldevikController);
            if (hubDeviceEntity != null) {
                this.hubRegistry.deleteDevice(hubDeviceEntity);
            }

            notifyControllerChanged(peldevikController.uuid);
        }

    }

    @Override
    public Optional findNamedKey(String uuid) {
        return Optional.ofNullable(this.controllerStore.findByUnique(uuid))
                .map(new ConvertGFunction(this));
    }

    @Override
    public Optional findByPath(String id) {
        return Optional.ofNullable(this.linkStore.findGroupById(id))
                .map(new DeviceMapFunction(this));
    }

    @Override
    public Optional findLoaded(String key) {
        return Optional.ofNullable(this.linkStore.getWorkspaceProfileId(key))
                .map(new IdConverter());
    }

    @Override
    public Optional findCategory(DeviceIdentifier category) {
        return Optional.ofNullable(this.controllerStore.findById(category.getValue()))
                .map(new ConvertGFunction(this));
    }

    /**
     * The controller ids are loaded before the group row is deleted. Listeners then hear
     * onStatusChanged for each controller, onSettingRemoved for the group, and one onSettingAdded
     * for each controller.
     */
    @Override
    public void discard(String oldName) {
        app.controller.db.PeldevikGroup currentGroup = this.linkStore.findGroupById(oldName);
        if (currentGroup != null) {
            List controllerIds = this.controllerStore.loadByName(oldName);
            this.linkStore.deleteGroup(currentGroup);


            notifyControllersChanged(controllerIds);
            notifyGroupChanged(oldName);

            for (String controllerId : (List<String>) controllerIds) {
                notifyRelinked(oldName, controllerId);
            }
        }

    }

    /**
     * Upserts by logical id. A new group row comes from fromGroupModel, and an existing one is
     * refilled by copyGroupFields. Either way onSettingRemoved is sent with the group id.
     */
    @Override
    public void updateStatus(PeldevikGroup group) {
        app.controller.db.PeldevikGroup currentGroup = this.linkStore.findGroupById(group.getLogicalId());
        if (currentGroup == null) {
            currentGroup = ModelMapper.fromGroupModel(group);
            this.linkStore.insertGroup(currentGroup);
        } else {
            currentGroup = ModelMapper.copyGroupFields(currentGroup, group);
            this.linkStore.updateGroup(currentGroup);
        }

        notifyGroupChanged(group.getLogicalId());
    }

    /**
     * Performs the same upsert as storeSettings, but for the boost record; the write runs outside
     * any transaction.
     */
    @Override
    public void storeBoostSettings(String controller, PeldevikBoostSettings status) {
        BoostRecord boostRecordEntity = this.boostStore.findByControllerUuid(controller);
        if (boostRecordEntity != null) {
            boostRecordEntity = ModelMapper.copyHandleFields(boostRecordEntity, status);
            this.boostStore.update(boostRecordEntity);
        } else {
            boostRecordEntity = ModelMapper.copyHandleFields(new BoostRecord(), status);
            boostRecordEntity.uuid = UUID.randomUUID().toString();
            boostRecordEntity.controllerUuid = controller;
            this.boostStore.save(boostRecordEntity);
        }

        notifyControllerChanged(controller);
    }

    @Override
    public Optional findIfAbsent(String groupId, WorkspaceProfileId profileUuid) {
        return Optional.ofNullable(this.controllerStore.findInWorkspaceProfile(groupId, profileUuid.getIId()))
                .map(new ConvertGFunction(this));
    }

    /**
     * Converts each profile summary with ConvertJFunction. saveProfile counts these results.
     */
    @Override
    public Collection listNames() {
        return (Collection) this.tagStore.getProfileSummaries().stream()
                .map(new ConvertJFunction(this))
                .collect(Collectors.toList());
    }

    @Override
    public Collection listEntries() {
        return (Collection) this.linkStore.getAllGroups().stream()
                .map(new DeviceMapFunction(this))
                .collect(Collectors.toList());
    }

    /**
     * Returns empty without a query for controllers not on a Multiplexer device. Otherwise the hub
     * link row for the controller's logical id and category is converted with HubToModel.
     */
    @Override
    public Optional findOwner(PeldevikController peldevikController) {
        if (peldevikController.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
            return Optional.empty();
        }

        DeviceEntity owner = this.hubRegistry.findByName(peldevikController.getLogicalId(), peldevikController.getCategory());

        return Optional.ofNullable(owner)
                .map(new HubToModel());
    }

    @Override
    public void addStatusListener(StatusListener i) {
        this.changeListeners.add(i);
    }


    @Override
    public Collection listAll(WorkspaceProfileId uid) {
        return (Collection) (this.controllerStore.loadByTime(uid.getIId())).stream()
                .map(new ConvertGFunction(this))
                .collect(Collectors.toList());
    }

    /**
     * Upserts a profile by its unique id. A new profile gets a random uuid. When its copied name
     * is empty, it is numbered from the profiles whose isSupported() is false: with 2 such
     * profiles, the name is formatLong(3). For a new profile it returns the generated uuid, not
     * profile.getUniqueId().
     */
    @Override
    public String saveProfile(PeldevikControllerProfile profile) {
        app.controller.db.ControllerProfile entity = this.tagStore.findByUuid(profile.getUniqueId());
        String uuid;
        if (entity == null) {
            entity = ModelMapper.copySensorFields(new app.controller.db.ControllerProfile(), profile);
            entity.uuid = UUID.randomUUID().toString();
            if (StringUtils.isEmpty(entity.name)) {
                // listNames loads and converts every profile summary, so naming a profile costs
                // one full query.
                long size = listNames().stream()
                        .filter(item -> isLive((PeldevikControllerNamedProfile) item)).count();
                entity.name = this.idGenerator.formatLong(size + 1L);
            }

            this.tagStore.insert(entity);
            uuid = entity.uuid;
        } else {
            ModelMapper.copySensorFields(entity, profile);
            this.tagStore.update(entity);
            uuid = profile.getUniqueId();
        }

        notifyDeviceChanged(uuid);
        return uuid;
    }

    /**
     * This public overload takes the domain model, while the private updateController(Controller)
     * writes an entity with no lookup. This one throws IllegalArgumentException for an unknown
     * logical id and notifies with the stored uuid.
     */
    @Override
    public void updateController(PeldevikController peldevikController) {
        Controller entity = this.controllerStore.findByUnique(peldevikController.getLogicalId());
        if (entity == null) {
            throw new IllegalArgumentException("Controller does not exist: " + peldevikController.getLogicalId());
        }
        ModelMapper.copyStatusFields(entity, peldevikController);
        this.controllerStore.update(entity);
        notifyControllerChanged(entity.uuid);
    }
}
