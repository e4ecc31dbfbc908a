/*
 * Declares sync-state tracking: ask whether any device is unsynced, set a device's synced flag,
 * and register callbacks fired on change.
 */
package com.gallarex.btbattery.services.realtime_data;

import device.DeviceIdentifier;

public interface DeviceSyncListener
{
    boolean hasUnsyncedDevices();
    
    void setDeviceSynced(final DeviceIdentifier p0, final boolean p1);
    
    void addSyncListener(final SyncChangeCallback p0);
    
    void removeSyncListener(final SyncChangeCallback p0);
    
    public interface SyncChangeCallback
    {
        void onSyncChanged();
    }
}
