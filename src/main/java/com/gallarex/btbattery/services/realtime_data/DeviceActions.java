/*
 * Declares four hooks that each take a PhysicalDevice: connection, disconnection and state-change
 * notices, and opening a session as an RxJava Completable.
 */
package com.gallarex.btbattery.services.realtime_data;

import device.PhysicalDevice;

import io.reactivex.Completable;

/**
 * Per-device hooks; only openSession returns something, a Completable.
 */
public interface DeviceActions
{
    void onConnect(final PhysicalDevice p0);
    
    Completable openSession(final PhysicalDevice p0);
    
    void onDisconnect(final PhysicalDevice p0);
    
    void onStateChanged(final PhysicalDevice p0);
}
