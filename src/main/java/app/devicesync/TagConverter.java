package app.devicesync;

import app.controller.db.ControllerProfile;
import app.controller.db.ModelMapper;

import java.util.function.Function;

/**
 * Raw Function that turns a stored controller profile row into its PeldevikControllerProfile.
 * Other input fails the cast.
 */
public final class TagConverter implements Function {

    @Override
    public final Object apply(Object entity) {
        return ModelMapper.toSensorModel((ControllerProfile) entity);
    }
}
