/*
 * Reacts to SessionRegistry events on behalf of DeviceDataManager. Each handler acts only on
 * devices that pass isTrackedDevice, except the cleanup in onCreated. It reaches the manager's
 * private maps, subject and callbacks through the manager's static accessors. DeviceStatusConsumer
 * reaches its private saveSnapshot through forwardSnapshot.
 */
package com.gallarex.btbattery.services.realtime_data;

import app.connection.SessionRegistry;
import app.device2.AttributeDataAccumulator;
import app.hub.HubRemoteId;

import device.HostedDevice;
import io.reactivex.disposables.Disposable;

class StatusListener
extends SessionRegistry.NoOpRegistryListener {
    final DeviceDataManager manager;

    /**
     * Static entry point so that DeviceStatusConsumer can call the private saveSnapshot.
     */
    public static void forwardSnapshot(StatusListener statusListener, HostedDevice hostedDevice, HubRemoteId hubRemoteId) {
        statusListener.saveSnapshot(hostedDevice, hubRemoteId);
    }

    private void saveSnapshot(HostedDevice hostedDevice, HubRemoteId hubRemoteId) {
        DeviceDataManager.getDataStore(this.manager).onData(hostedDevice.getPhysicalDevice(), hubRemoteId);
    }

    StatusListener(DeviceDataManager deviceDataManager) {
        this.manager = deviceDataManager;
    }

    @Override
    public void onAdded(HostedDevice hostedDevice) {
        // An existing accumulator is sealed and its stored snapshot cleared before the logical id
        // goes out on deviceSubject, the stream each push pipeline filters by id. A device with no
        // accumulator yet still emits the id and gets onError.
        if (DeviceDataManager.isTrackedDevice(this.manager, hostedDevice)) {
            AttributeDataAccumulator attributeDataAccumulator = (AttributeDataAccumulator) DeviceDataManager.getDevices(this.manager).get(hostedDevice.getLogicalId());
            if (attributeDataAccumulator != null) {
                attributeDataAccumulator.forceSeal();
                attributeDataAccumulator.clearStoredSnapshot();
            }
            DeviceDataManager.getDeviceSubject(this.manager).onNext(hostedDevice.getLogicalId());
            DeviceDataManager.getDataStore(this.manager).onError(hostedDevice.getPhysicalDevice());
        }
    }

    @Override
    public void onUpdated(HostedDevice hostedDevice) {
        if (DeviceDataManager.isTrackedDevice(this.manager, hostedDevice)) {
            // Sends onUpdate then onDetach, the same pair processSnapshots sends, before sealing
            // the accumulator. Unlike onAdded, it emits nothing on deviceSubject.
            DeviceDataManager.closeDevice(this.manager, hostedDevice);
            DeviceDataManager.deleteDevice(this.manager, hostedDevice);
            AttributeDataAccumulator attributeDataAccumulator = (AttributeDataAccumulator) DeviceDataManager.getDevices(this.manager).get(hostedDevice.getLogicalId());
            if (attributeDataAccumulator != null) {
                attributeDataAccumulator.forceSeal();
                attributeDataAccumulator.clearStoredSnapshot();
            }
        }
    }

    @Override
    public void onCreated(HostedDevice hostedDevice) {
        if (DeviceDataManager.isTrackedDevice(this.manager, hostedDevice)) {
            DeviceDataManager.getDataStore(this.manager).onBind(hostedDevice.getPhysicalDevice());
            DeviceDataManager.getDataStore(this.manager).onError(hostedDevice.getPhysicalDevice());
            // When getNextDeadline has a value, DeviceStatusConsumer passes it to
            // DeviceCallbacks.onData as a HubRemoteId for this device.
            DeviceDataManager.getPushScheduler(this.manager).getNextDeadline().ifPresent(new DeviceStatusConsumer(this, hostedDevice));
        }
        // This cleanup runs for every device, tracked or not. Removing both the accumulator and
        // its pipeline lets a later getOrCreateEntry build a new session without failing
        // buildSession's checks.
        AttributeDataAccumulator attributeDataAccumulator = (AttributeDataAccumulator) DeviceDataManager.getDevices(this.manager).remove(hostedDevice.getLogicalId());
        if (attributeDataAccumulator != null) {
            attributeDataAccumulator.dispose();
        }
        Disposable subscription = (Disposable) DeviceDataManager.getSubscriptions(this.manager).remove(hostedDevice.getLogicalId());
        if (subscription != null) {
            subscription.dispose();
        }
    }
}
