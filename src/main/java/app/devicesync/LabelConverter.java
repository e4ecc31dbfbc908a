package app.devicesync;

import app.controller.db.ControllerSettings;
import app.controller.db.ModelMapper;

import java.util.function.Function;

/**
 * Raw Function that turns a stored controller settings row into its PeldevikControllerSettings.
 * Other input fails the cast.
 */
public final class LabelConverter implements Function {

    @Override
    public final Object apply(Object entity) {
        return ModelMapper.toSummaryModel((ControllerSettings) entity);
    }
}
