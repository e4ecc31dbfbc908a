/*
 * Keeps a set of device identifiers reported as failed to sync and tells registered callbacks
 * whenever that set changes. setDeviceSynced hands each report to the executor, where
 * onSyncChanged adds or removes the id. While the set is non-empty a registry listener is
 * attached, and a created, reset or multiplexer-updated hosted device drops its resolved device
 * from the set. start subscribes to the Timer and Session so their events clear the whole set
 * unless forgetting is suppressed; stop empties the set and detaches every listener.
 */
package com.gallarex.btbattery.services.realtime_data;

import app.device.attributes.Session;
import app.device.attributes.Timer;
import util.ListUtils;
import collect.SetFactory;
import component.Component;
import app.connection.SessionRegistry;
import device.DeviceIdentifier;
import device.DeviceRepository;
import device.HostedDevice;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import java.util.Optional;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executor;

import logging.Logger2;

public final class DeviceSyncMonitor implements DeviceSyncListener, Component
{
    /**
     * Attached only while at least one device is unsynced; any creation or reset, and updates of
     * multiplexers only, count as the device being seen again.
     */
    private final SessionRegistry.RegistryListener connectionListener = new SessionRegistry.NoOpRegistryListener() {
        @Override
        public void onCreated(HostedDevice hostedDevice) {
            DeviceSyncMonitor.dispatchEvent(DeviceSyncMonitor.this, hostedDevice);
        }
        
        @Override
        public void onUpdated(final HostedDevice hostedDevice) {
            // Updates of non-multiplexer devices are ignored; creation and reset are not filtered
            // this way.
            if (hostedDevice.getPhysicalDevice().type() != PhysicalDeviceType.Multiplexer) {
                return;
            }
            DeviceSyncMonitor.dispatchEvent(DeviceSyncMonitor.this, hostedDevice);
        }
        
        @Override
        public void onReset(final HostedDevice hostedDevice) {
            DeviceSyncMonitor.dispatchEvent(DeviceSyncMonitor.this, hostedDevice);
        }
    };
    private final Timer.TimerListener forgetCallback;
    private final Session.SessionListener syncStateCallback;
    private final SessionRegistry connectionManager;
    private final DeviceRepository deviceRepository;
    private final Timer dataSyncManager;
    private final Session settingsStore;
    private final Executor executor;
    private final Set unsyncedDevices;
    private final Collection syncListeners;
    
    public DeviceSyncMonitor(final SessionRegistry connectionManager, final DeviceRepository deviceRepository, final Timer dataSyncManager, final Session settingsStore, final Executor executor) {
        // Timer and session events both trigger the same forget pass, which itself checks
        // isSyncSuppressed.
        this.forgetCallback = (() -> this.forgetUnsyncedDevices());
        this.syncStateCallback = (() -> this.forgetUnsyncedDevices());
        this.connectionManager = connectionManager;
        this.deviceRepository = deviceRepository;
        this.dataSyncManager = dataSyncManager;
        this.settingsStore = settingsStore;
        this.executor = executor;
        this.unsyncedDevices = SetFactory.newSet();
        this.syncListeners = ListUtils.newList();
    }
    
    /**
     * Runs on the executor. Listeners are notified only when the set actually changes; for
     * example, reporting a synced device that is not in the set leaves changed false.
     */
    private void onSyncChanged(final boolean synced, final DeviceIdentifier deviceIdentifier) {
        final boolean unchanged = false;
        boolean changed;
        // A failed add (a duplicate unsynced report) falls to the else branch, where synced is
        // false, so changed stays false and nothing is logged.
        if (!synced && this.unsyncedDevices.add(deviceIdentifier)) {
            Logger2.tag("sync_state_monitor").log("Device with ID '%d' is failed to sync", deviceIdentifier.getValue());
            this.registerForgetCallback();
            changed = true;
        }
        else {
            changed = unchanged;
            if (synced) {
                changed = unchanged;
                if (this.unsyncedDevices.remove(deviceIdentifier)) {
                    Logger2.tag("sync_state_monitor").log("Device with ID '%d' is synced again", deviceIdentifier.getValue());
                    this.unregisterForgetCallback();
                    changed = true;
                }
            }
        }
        if (changed) {
            this.notifySyncListeners();
        }
    }
    
    private void notifySyncListeners() {
        final Iterator<SyncChangeCallback> iterator = this.syncListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onSyncChanged();
        }
    }
    
    private void registerForgetCallback() {
        // Checked after the add in onSyncChanged, so the size is 1 only for the first unsynced
        // device; later additions do not add the listener again.
        if (this.unsyncedDevices.size() == 1) {
            this.connectionManager.addListener(this.connectionListener);
        }
    }
    
    private void unregisterForgetCallback() {
        // Callers remove or clear first, so the listener is detached only once the last unsynced
        // device leaves the set.
        if (this.unsyncedDevices.isEmpty()) {
            this.connectionManager.removeListener(this.connectionListener);
        }
    }
    
    static void dispatchEvent(final DeviceSyncMonitor monitor, final HostedDevice hostedDevice) {
        monitor.onDeviceEvent(hostedDevice);
    }
    
    private Optional resolveDevice(final HostedDevice hostedDevice) {
        // A multiplexer is replaced by a related device found in the repository; every other type
        // resolves to itself.
        if (hostedDevice.getPhysicalDevice().type() == PhysicalDeviceType.Multiplexer) {
            return this.findMultiplexerChild(hostedDevice);
        }
        return Optional.of(hostedDevice.getPhysicalDevice());
    }
    
    // Looks for a device under the same logical id and type whose own type differs from the multiplexer's.
    private Optional findMultiplexerChild(final HostedDevice hostedDevice) {
        // The first match in the repository's list order wins; when nothing matches, an empty
        // Optional is returned and onDeviceEvent ignores the event.
        final Optional findFirst = (this.deviceRepository.listByNameAndType(hostedDevice.getLogicalId(), hostedDevice.getCategory())).stream().filter(physicalDevice -> isDifferentType(hostedDevice, physicalDevice)).findFirst();
        if (!findFirst.isEmpty()) {
            return Optional.of((PhysicalDevice)findFirst.get());
        }
        return Optional.empty();
    }
    
    private void forgetUnsyncedDevices() {
        // Forgetting is skipped while the session is open and the timer reports running; a later
        // timer or session event tries again.
        if (this.isSyncSuppressed()) {
            return;
        }
        if (this.unsyncedDevices.isEmpty()) {
            return;
        }
        Logger2.tag("sync_state_monitor").log("Forgetting all devices that were not synced...");
        // Cleared before unregisterForgetCallback so its isEmpty check passes and the registry
        // listener is detached.
        this.unsyncedDevices.clear();
        this.unregisterForgetCallback();
        this.notifySyncListeners();
    }
    
    private void onDeviceEvent(final HostedDevice hostedDevice) {
        final Optional<PhysicalDevice> resolveDevice = this.resolveDevice(hostedDevice);
        if (resolveDevice.isEmpty()) {
            return;
        }
        // Listeners are notified only if the resolved device was actually in the set.
        if (this.unsyncedDevices.remove(resolveDevice.get().identifier())) {
            this.unregisterForgetCallback();
            this.notifySyncListeners();
        }
    }
    
    private boolean isSyncSuppressed() {
        return this.settingsStore.isOpen() && this.dataSyncManager.isRunning2();
    }
    
    private static boolean isDifferentType(final HostedDevice hostedDevice, final PhysicalDevice physicalDevice) {
        return physicalDevice.type() != hostedDevice.getPhysicalDevice().type();
    }
    
    @Override
    public boolean hasUnsyncedDevices() {
        // Equivalent to negating isEmpty().
        return this.unsyncedDevices.isEmpty() ^ true;
    }
    
    @Override
    public void setDeviceSynced(final DeviceIdentifier deviceIdentifier, final boolean synced) {
        // Whether the change is visible before this returns depends on the executor.
        this.executor.execute(() -> this.onSyncChanged(synced, deviceIdentifier));
    }
    
    @Override
    public void addSyncListener(final SyncChangeCallback callback) {
        this.syncListeners.add(callback);
    }
    
    @Override
    public void removeSyncListener(final SyncChangeCallback callback) {
        this.syncListeners.remove(callback);
    }
    
    @Override
    public void start() {
        this.dataSyncManager.addListener(this.forgetCallback);
        this.settingsStore.addSessionListener(this.syncStateCallback);
    }
    
    @Override
    public void stop() {
        // Clearing first lets unregisterForgetCallback detach the registry listener; sync
        // listeners are not notified of this clearing.
        this.unsyncedDevices.clear();
        this.unregisterForgetCallback();
        this.dataSyncManager.removeListener(this.forgetCallback);
        this.settingsStore.removeSessionListener(this.syncStateCallback);
    }
}
