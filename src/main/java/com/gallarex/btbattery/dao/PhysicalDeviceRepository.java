/*
 * Keeps physical device records and their links to logical devices in Room. Stored records are
 * app.device.store.PhysicalDevice rows, while callers get device.PhysicalDevice models converted
 * by PhysicalDeviceToDomain or PhysicalDeviceMapper; the two types share a simple name, so the
 * stored one is written fully qualified. Links live in AvailableDeviceDao rows keyed by
 * DeviceMapper.toStoredValue of a logical id and category, and findById converts that key back
 * with toRawValue. Bulk deletion queues one delete per record and runs them all in a single
 * transaction.
 */
package com.gallarex.btbattery.dao;

import app.device.store.AvailableDevice;
import app.device.store.AvailableDeviceDao;
import app.device.store.PhysicalDeviceDao;
import app.device.store.PhysicalDeviceMapper;
import app.devices.DeviceMapper;
import devicesync.PhysicalDeviceToDomain;
import device.DeviceCategory;
import device.DeviceIdentifier;
import device.DeviceRepository;
import device.PhysicalDevice;
import androidx.room.RoomDatabase;

import java.util.Optional;
import java.util.stream.Collectors;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

final class PhysicalDeviceRepository implements DeviceRepository {

    private final RoomDatabase transactionRunner;
    private final PhysicalDeviceDao physicalDeviceDao;
    private final AvailableDeviceDao availableDeviceDao;

    PhysicalDeviceRepository(RoomDatabase transactionRunner, PhysicalDeviceDao physicalDeviceDao, AvailableDeviceDao availableDeviceDao) {
        this.transactionRunner = transactionRunner;
        this.physicalDeviceDao = physicalDeviceDao;
        this.availableDeviceDao = availableDeviceDao;
    }

    private void deletePhysicalDevice(app.device.store.PhysicalDevice physicalDevice) {
        this.physicalDeviceDao.delete(physicalDevice);
    }

    /**
     * Runs the queued deletes in list order inside the caller's transaction.
     */
    private static void runAll(List actions) {
        Iterator it = actions.iterator();
        while (it.hasNext()) {
            ((Runnable) it.next()).run();
        }
    }

    @Override
    public Collection getAll() {
        return (Collection) this.physicalDeviceDao.getAllDevices().stream().map(new PhysicalDeviceToDomain()).collect(Collectors.toList());
    }

    @Override
    public Optional findByLogicalId(String logicalId) {
        return Optional.ofNullable(this.physicalDeviceDao.findByUuid(logicalId)).map(new PhysicalDeviceToDomain());
    }

    @Override
    public void remove(DeviceIdentifier deviceIdentifier) {
        // Removing an unknown identifier does nothing.
        app.device.store.PhysicalDevice physicalDevice = this.physicalDeviceDao.findById(deviceIdentifier.getValue());
        if (physicalDevice != null) {
            this.physicalDeviceDao.delete(physicalDevice);
        }
    }

    @Override
    public List listByNameAndType(String name, DeviceCategory controllerType) {
        // The name and category are combined into the stored key used by the link table.
        String uuid = DeviceMapper.toStoredValue(name, controllerType);
        return (List) this.availableDeviceDao.findPhysicalDevices(uuid, controllerType).stream().map(new PhysicalDeviceToDomain()).collect(Collectors.toList());
    }

    @Override
    public void setConnected(boolean connected, PhysicalDevice physicalDevice) {
        // Fails with IllegalStateException when no record exists; otherwise stores connected as 1
        // or 0 through updateLogicalType.
        app.device.store.PhysicalDevice entity = this.physicalDeviceDao.findById(physicalDevice.identifier().getValue());
        if (entity == null) {
            throw new IllegalStateException("No entity found with ID: " + physicalDevice.identifier().getValue());
        }
        this.physicalDeviceDao.updateLogicalType(new PhysicalDeviceDao.LogicalTypeRef(physicalDevice.identifier().getValue(), connected ? 1 : 0));
    }

    @Override
    public void removeLink(String logicalId, DeviceCategory controllerType, DeviceIdentifier deviceIdentifier) {
        String uuid = DeviceMapper.toStoredValue(logicalId, controllerType);
        AvailableDevice device = this.availableDeviceDao.findByLogicalAndPhysical(uuid, controllerType, deviceIdentifier.getValue());
        // No link for this logical id, category and host means nothing to delete.
        if (device == null) {
            return;
        }
        this.availableDeviceDao.delete(device);
    }

    @Override
    public int deleteTemporaryDevices() {
        // Every record returned by getAll is queued for deletion, not a filtered subset.
        List all = this.physicalDeviceDao.getAll();
        // The count is taken before deleting and is what the method returns; with no records the
        // transaction still runs, empty, and 0 is returned.
        int size = all.size();
        final List operations = new LinkedList();
        if (size != 0) {
            Iterator it = all.iterator();
            while (it.hasNext()) {
                final app.device.store.PhysicalDevice device = (app.device.store.PhysicalDevice) it.next();
                operations.add(new Runnable() {
                    @Override
                    public final void run() {
                        deletePhysicalDevice(device);
                    }
                });
            }
        }
        // One transaction for all deletes: if one fails, Room rolls back the earlier ones in the
        // batch.
        this.transactionRunner.runInTransaction(new Runnable() {
            @Override
            public final void run() {
                PhysicalDeviceRepository.runAll(operations);
            }
        });
        return size;
    }

    @Override
    public void rename(PhysicalDevice physicalDevice, String newLabel) {
        this.physicalDeviceDao.updateName(new PhysicalDeviceDao.NameRef(physicalDevice.identifier().getValue(), newLabel));
    }

    @Override
    public PhysicalDevice replace(PhysicalDevice physicalDevice) {
        app.device.store.PhysicalDevice entity;
        DeviceIdentifier deviceId = physicalDevice.identifier();
        // DeviceIdentifier.NONE marks a model that was never stored, so it is inserted and
        // receives its generated id; any other identifier must match a stored record or
        // IllegalArgumentException is thrown.
        if (deviceId.equals(DeviceIdentifier.NONE)) {
            app.device.store.PhysicalDevice record = PhysicalDeviceMapper.fromDomain(physicalDevice);
            record.uuid = 0L;
            record.uuid = this.physicalDeviceDao.insertAndGetId(record);
            entity = record;
        } else {
            entity = this.physicalDeviceDao.findById(deviceId.getValue());
            if (entity == null) {
                throw new IllegalArgumentException("No entity found with ID: " + deviceId.getValue());
            }
            this.physicalDeviceDao.update(PhysicalDeviceMapper.copyFromDomain(entity, physicalDevice));
        }
        return PhysicalDeviceMapper.toDomain(entity);
    }

    @Override
    public void addWithParent(String logicalId, DeviceCategory controllerType, DeviceIdentifier deviceIdentifier, DeviceIdentifier parentDevice) {
        String uuid = DeviceMapper.toStoredValue(logicalId, controllerType);
        AvailableDevice[] available;
        // With a parent, two link rows are inserted under the same logical key, one for the device
        // and one for the parent; both carry id 0.
        if (parentDevice != null) {
            available = new AvailableDevice[]{new AvailableDevice(0L, controllerType, uuid, deviceIdentifier.getValue()), new AvailableDevice(0L, controllerType, uuid, parentDevice.getValue())};
        } else {
            available = new AvailableDevice[]{new AvailableDevice(0L, controllerType, uuid, deviceIdentifier.getValue())};
        }
        this.availableDeviceDao.insertAll(available);
    }

    @Override
    public Optional findById(DeviceIdentifier deviceIdentifier) {
        AvailableDevice entity = this.availableDeviceDao.findByPhysicalId(deviceIdentifier.getValue());
        if (entity == null) {
            return Optional.empty();
        }
        // The stored key is turned back into the caller's logical id with toRawValue and returned
        // with the category.
        return Optional.of(DeviceRepository.LogicalDeviceData.builder().logicalId(DeviceMapper.toRawValue(entity.logicalId, entity.logicalType)).type(entity.logicalType).build());
    }

    @Override
    public Optional findParent(DeviceIdentifier deviceIdentifier) {
        // Looks up the record with this very identifier and returns it as a domain model; empty
        // when none exists.
        return Optional.ofNullable(this.physicalDeviceDao.findById(deviceIdentifier.getValue())).map(new PhysicalDeviceToDomain());
    }
}
