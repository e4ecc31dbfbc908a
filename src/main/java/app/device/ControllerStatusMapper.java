package app.device;

import app.braromex.PeldevikController;

import java.util.function.Function;

/**
 * Raw Function that gives a peldevik controller's logical id. Other input fails the cast.
 */
public final class ControllerStatusMapper implements Function {

    @Override
    public final Object apply(Object device) {
        return ((PeldevikController) device).getLogicalId();
    }
}
