package app.devicesync;

import app.data.DeviceEntity;
import app.data.EntityMapper;

import java.util.function.Function;

/**
 * Raw Function that turns a stored switcher port row into its Switcher. Other input fails the
 * cast.
 */
public final class DeviceResponseMapper implements Function {

    @Override
    public final Object apply(Object entity) {
        return EntityMapper.toDeviceModel((DeviceEntity) entity);
    }
}
