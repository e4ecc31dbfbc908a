package com.gallarex.btbattery.dao;

import app.devices.DeviceEntity;

import java.util.function.Function;

/**
 * Stream map adapter that turns a multiplexed device row into its port name through
 * SwitcherRepository.getPortName.
 */
public final class PortNameFunction implements Function {
    @Override
    public final Object apply(Object obj) {
        // Any input that is not a DeviceEntity fails with ClassCastException.
        return SwitcherRepository.getPortName((DeviceEntity) obj);
    }
}
