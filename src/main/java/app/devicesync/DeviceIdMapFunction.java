package app.devicesync;

import app.devices.DeviceEntity;

import java.util.function.Function;

/**
 * Raw Function that gives a stored multiplexed device row's id. Other input fails the cast.
 */
public final class DeviceIdMapFunction implements Function {

    @Override
    public final Object apply(Object entity) {
        return ((DeviceEntity) entity).id;
    }
}
