package com.gallarex.btbattery.network;

import java.util.function.Function;

/**
 * Converts one sensor value from the server to a Temperature, or null when it is no number.
 */
public final class SensorConverter implements Function {
    public final AttributeConverter converter;

    public SensorConverter(AttributeConverter converter) {
        this.converter = converter;
    }

    @Override
    public Object apply(Object value) {
        return converter.toSensorValue(value);
    }
}
