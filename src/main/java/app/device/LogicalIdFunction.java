package app.device;

import app.devices5.SwitcherController;

import java.util.function.Function;

/**
 * Raw Function that gives a switcher's logical id. Other input fails the cast.
 */
public final class LogicalIdFunction implements Function {

    @Override
    public final Object apply(Object switcher) {
        return ((SwitcherController) switcher).getLogicalId();
    }
}
