package com.gallarex.btbattery.dao;

import app.devices.DeviceEntity;

import java.util.function.Function;

/**
 * Stream map adapter that turns a multiplexed device row into its hub id through
 * ControllerManager.hubIdOf.
 */
public final class HubToModel implements Function {
    @Override
    public final Object apply(Object obj) {
        // Any input that is not a DeviceEntity fails with ClassCastException.
        return ControllerManager.hubIdOf((DeviceEntity) obj);
    }
}
