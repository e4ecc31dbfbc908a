package com.gallarex.btbattery.network;

import app.braromex.PeldevikBoostSettings;

import java.util.function.Function;

/**
 * Maps the boost settings of a controller to the server's device type code for it.
 */
public final class ControllerTypeMapper implements Function {
    @Override
    public Object apply(Object settings) {
        return DeviceTypeResolver.resolveHeType((PeldevikBoostSettings) settings);
    }
}
