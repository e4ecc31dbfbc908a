package com.gallarex.btbattery.services.realtime_data;

import app.connection.EventSink;
import app.device.attributes.Mergeable;

import component.Component;

import device.PhysicalDevice;

import model.DataPollResult;

/**
 * Both a Component and an EventSink; onTransfer takes a device, poll result, Mergeable and long.
 */
public interface DeviceSyncService extends Component, EventSink
{
    void onTransfer(final PhysicalDevice p0, final DataPollResult p1, final Mergeable p2, final long p3);
}
