package app.devicesync;

import app.controller.db.BoostRecord;
import app.controller.db.ModelMapper;

import java.util.function.Function;

/**
 * Raw Function that turns a stored boost settings row into its PeldevikBoostSettings. Other input
 * fails the cast.
 */
public final class BoostIdConverter implements Function {

    @Override
    public final Object apply(Object entity) {
        return ModelMapper.toHandleModel((BoostRecord) entity);
    }
}
