package app.devicesync;

import app.devices.DeviceEntity;
import app.devices.DeviceMapper;

import java.util.function.Function;

/**
 * Raw Function that turns a stored multiplexed device row into its MultiplexedDevice. Other input
 * fails the cast.
 */
public final class DeviceMapFunction implements Function {

    @Override
    public final Object apply(Object entity) {
        return DeviceMapper.toDomainSensor((DeviceEntity) entity);
    }
}
