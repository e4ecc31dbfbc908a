/*
 * Declares two lookups from a DeviceIdentifier to an Optional, plus a no-argument Callback.
 */
package com.gallarex.btbattery.services.realtime_data;

import device.DeviceIdentifier;

import java.util.Optional;

public interface DeviceLookup
{
    Optional findOptional(final DeviceIdentifier p0);
    
    Optional findAlternate(final DeviceIdentifier p0);
    
    public interface Callback
    {
        void run();
    }
}
