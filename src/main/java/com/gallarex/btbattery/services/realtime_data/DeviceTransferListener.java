/*
 * Declares callbacks for the start and end of a transfer, each given an association id, device,
 * Mergeable and long, plus a per-device progress query.
 */
package com.gallarex.btbattery.services.realtime_data;

import app.device.attributes.Mergeable;

import device.PhysicalDevice;

import java.util.OptionalLong;

import model.AssociationId;

public interface DeviceTransferListener
{
    void onTransferStart(final AssociationId p0, final PhysicalDevice p1, final Mergeable p2, final long p3);
    
    OptionalLong getTransferProgress(final PhysicalDevice p0);
    
    void onTransferEnd(final AssociationId p0, final PhysicalDevice p1, final Mergeable p2, final long p3);
}
