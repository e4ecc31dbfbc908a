package com.gallarex.btbattery.dao;

import app.devices.DeviceEntity;

import java.util.function.Function;

/**
 * Stream map adapter that turns a multiplexed device row into its name through
 * BatteryHubRepository.getDeviceName.
 */
public final class DeviceEntityToDomain implements Function {
    @Override
    public final Object apply(Object obj) {
        // Any input that is not a DeviceEntity fails with ClassCastException.
        return BatteryHubRepository.getDeviceName((DeviceEntity) obj);
    }
}
