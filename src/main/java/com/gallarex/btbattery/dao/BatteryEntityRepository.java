/*
 * Persists PIR device models in Room and serves them back. Each stored PirEntity row points at a
 * PhysicalDevice row through deviceUuid, and reads join the two into a ZalrevelPirDevice via
 * PirMapper and PhysicalDeviceMapper. Device names are parsed to numeric ids with
 * PirMapper.parseDeviceId before lookups by name. register queues its inserts or its update as
 * Runnables and runs them inside one Room transaction, so a new host row gets its generated id
 * before the PIR row that refers to it is written. Writes that touch a row are then announced to
 * the registered DeviceListeners.
 */
package com.gallarex.btbattery.dao;

import app.devicesync.IdConverter;
import app.device.store.PhysicalDevice;
import app.device.store.PhysicalDeviceDao;
import app.device.store.PhysicalDeviceMapper;
import app.pir2.PirDao;
import app.pir2.PirEntity;
import app.pir2.PirMapper;
import app.profile.WorkspaceProfileId;
import devices.model.DeviceRegistry;
import devices.model.DeviceStore;
import devices.model.ZalrevelPirDevice;
import device.DeviceIdentifier;
import androidx.room.RoomDatabase;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class BatteryEntityRepository implements DeviceRegistry, DeviceStore {

    private final RoomDatabase transactionRunner;
    private final PhysicalDeviceDao physicalDeviceDao;
    private final PirDao entityDao;
    /**
     * Holds DeviceRegistry.DeviceListener instances in a CopyOnWriteArrayList, which iterates over
     * a snapshot, so a listener may add or remove listeners during a notification without a
     * ConcurrentModificationException.
     */
    private final Collection entityListeners;

    public BatteryEntityRepository(RoomDatabase transactionRunner, PirDao entityDao, PhysicalDeviceDao physicalDeviceDao) {
        this.transactionRunner = transactionRunner;
        this.physicalDeviceDao = physicalDeviceDao;
        this.entityDao = entityDao;
        this.entityListeners = new CopyOnWriteArrayList();
    }

    /**
     * Static bridge that lets BatteryMapperFunction reach the private toEntity conversion from
     * stream and Optional map calls.
     */
    public static ZalrevelPirDevice toEntityModel(BatteryEntityRepository repository, PirEntity entity) {
        return repository.toEntity(entity);
    }

    /**
     * Writes the id returned by the insert back into the record, so a later queued step that reads
     * physicalDevice.uuid sees the stored value.
     */
    private void assignId(PhysicalDevice physicalDevice) {
        physicalDevice.uuid = this.physicalDeviceDao.insertAndGetId(physicalDevice);
    }

    private void assignEntityId(PirEntity entity) {
        entity.uuid = this.entityDao.insert(entity);
    }

    private void updateEntity(PirEntity entity) {
        this.entityDao.update(entity);
    }

    /**
     * Runs the queued steps in list order; register relies on that order, because the host insert
     * is queued before the PIR insert that reads its id.
     */
    private static void runAll(List actions) {
        Iterator it = actions.iterator();
        while (it.hasNext()) {
            ((Runnable) it.next()).run();
        }
    }

    /**
     * Loads the host row named by entity.deviceUuid; if it is missing, requireNonNull throws
     * NullPointerException instead of building a model without a physical device.
     */
    private ZalrevelPirDevice toEntity(PirEntity entity) {
        PhysicalDevice physicalDevice = this.physicalDeviceDao.findById(entity.deviceUuid);
        Objects.requireNonNull(physicalDevice);
        return PirMapper.toDeviceEntity(entity, PhysicalDeviceMapper.toDomain(physicalDevice));
    }

    /**
     * Every listener is told through notifyRemoved, which is also the callback used after updates
     * and registrations in this class.
     */
    private void notifyEntityChanged(String deviceName) {
        Iterator it = this.entityListeners.iterator();
        while (it.hasNext()) {
            ((DeviceRegistry.DeviceListener) it.next()).notifyRemoved(deviceName);
        }
    }

    @Override
    public Collection listDevices() {
        return (Collection) this.entityDao.getAll().stream().map(new BatteryMapperFunction(this)).collect(Collectors.toList());
    }

    @Override
    public Optional lookupStatus(String deviceName) {
        // The Optional is empty when the row has no workspace profile id, since ofNullable skips
        // the IdConverter mapping for null.
        long uid = PirMapper.parseDeviceId(deviceName);
        return Optional.ofNullable(this.entityDao.getWorkspaceProfileId(uid)).map(new IdConverter());
    }

    @Override
    public void resetDevice(String deviceName) {
        long uid = PirMapper.parseDeviceId(deviceName);
        // Clears the workspace profile link by writing null as the profile id for the parsed id.
        PirDao.PirWorkspaceProfileUpdate update = PirDao.PirWorkspaceProfileUpdate.builder().setWorkspaceProfileId(null).setUniqueId(uid).build();
        // updateWorkspaceProfile returns a row count; when it reports zero, no listener is
        // notified.
        if (this.entityDao.updateWorkspaceProfile(update) != 0) {
            notifyEntityChanged(deviceName);
        }
    }

    @Override
    public void updateDevice(String deviceName, WorkspaceProfileId workspaceId) {
        long uid = PirMapper.parseDeviceId(deviceName);
        PirDao.PirWorkspaceProfileUpdate update = PirDao.PirWorkspaceProfileUpdate.builder().setWorkspaceProfileId(workspaceId.getIId()).setUniqueId(uid).build();
        if (this.entityDao.updateWorkspaceProfile(update) != 0) {
            notifyEntityChanged(deviceName);
        }
    }

    @Override
    public void removeDevice(String deviceName) {
        long uid = PirMapper.parseDeviceId(deviceName);
        // Deletes only when the row exists, so removing an unknown device does nothing and
        // notifies no one.
        PirEntity entity = this.entityDao.getByUuid(uid);
        if (entity != null) {
            this.entityDao.delete(entity);
            notifyEntityChanged(deviceName);
        }
    }

    @Override
    public Optional findDevice(String deviceName) {
        return Optional.ofNullable(this.entityDao.getByUuid(PirMapper.parseDeviceId(deviceName))).map(new BatteryMapperFunction(this));
    }

    @Override
    public Optional insertDevice(String deviceName, WorkspaceProfileId workspaceId) {
        // Only reads: returns the row matching both the parsed id and the profile id, and writes
        // nothing.
        return Optional.ofNullable(this.entityDao.getByUuidAndWorkspaceProfile(PirMapper.parseDeviceId(deviceName), workspaceId.getIId())).map(new BatteryMapperFunction(this));
    }

    @Override
    public Collection listMatching(WorkspaceProfileId workspaceId) {
        return (Collection) (this.entityDao.getAllByWorkspaceProfile(workspaceId.getIId())).stream().map(new BatteryMapperFunction(this)).collect(Collectors.toList());
    }

    @Override
    public Optional findByQuery(DeviceIdentifier deviceIdentifier) {
        // Looks the row up through getByDeviceUuid with the host identifier value, not by the
        // parsed logical id used by the other lookups.
        return Optional.ofNullable(this.entityDao.getByDeviceUuid(deviceIdentifier.getValue())).map(new BatteryMapperFunction(this));
    }

    @Override
    public ZalrevelPirDevice register(ZalrevelPirDevice device) {
        int isNewEntity;
        PhysicalDevice physicalDevice;
        PirEntity pirEntity;
        // An existing row is found by the parsed logical id; when there is none, the device is
        // treated as new and a host row is reused or created.
        PirEntity existingEntity = this.entityDao.getByUuid(PirMapper.parseDeviceId(device.getLogicalId()));
        List operations = new LinkedList();
        if (existingEntity == null) {
            PhysicalDevice storedDevice = this.physicalDeviceDao.findById(device.getPhysicalDevice().identifier().getValue());
            if (storedDevice == null) {
                storedDevice = PhysicalDeviceMapper.fromDomain(device.getPhysicalDevice());
                // Cleared to 0 before the insert; the real id comes back from insertAndGetId
                // inside the transaction.
                storedDevice.uuid = 0L;
                final PhysicalDevice entityToStore = storedDevice;
                operations.add(new Runnable() {
                    @Override
                    public final void run() {
                        assignId(entityToStore);
                    }
                });
            }
            pirEntity = PirMapper.fromDeviceEntity(device);
            pirEntity.uuid = 0L;
            // For a reused host this is already its stored id; for a queued host it is still 0
            // here and is replaced when the queued insert runs.
            pirEntity.deviceUuid = storedDevice.uuid;
            // New rows start with isScreenOn set to true; the update path keeps whatever
            // copyFromDeviceEntity produces.
            pirEntity.isScreenOn = true;
            final PirEntity entityToStore2 = pirEntity;
            final PhysicalDevice hostToStore = storedDevice;
            operations.add(new Runnable() {
                @Override
                public final void run() {
                    // A host queued above gets its id only when its insert has run.
                    entityToStore2.deviceUuid = hostToStore.uuid;
                    assignEntityId(entityToStore2);
                }
            });
            physicalDevice = storedDevice;
            isNewEntity = 1;
        } else {
            PirEntity updatedEntity = PirMapper.copyFromDeviceEntity(existingEntity, device);
            final PirEntity entityToUpdate = updatedEntity;
            operations.add(new Runnable() {
                @Override
                public final void run() {
                    updateEntity(entityToUpdate);
                }
            });
            isNewEntity = 0;
            physicalDevice = null;
            pirEntity = updatedEntity;
        }
        // If any queued write throws, Room rolls the whole transaction back and the exception
        // leaves register before any listener is notified.
        this.transactionRunner.runInTransaction(new Runnable() {
            @Override
            public final void run() {
                BatteryEntityRepository.runAll(operations);
            }
        });
        // A new entity only has its ids after the transaction, so the model is rebuilt from it.
        if (isNewEntity == 1) {
            device = PirMapper.toDeviceEntity(pirEntity, PhysicalDeviceMapper.toDomain(physicalDevice));
        }
        notifyEntityChanged(device.getLogicalId());
        return device;
    }

    @Override
    public void addListener(DeviceRegistry.DeviceListener listener) {
        this.entityListeners.add(listener);
    }

    @Override
    public void removeListener(DeviceRegistry.DeviceListener listener) {
        this.entityListeners.remove(listener);
    }
}
