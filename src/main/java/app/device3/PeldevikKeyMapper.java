package app.device3;

import app.fenvivio.VisitableDevice;

import java.util.function.Function;

/**
 * Keys a controller card of a group by its label, the controller's unique id.
 */
public final class PeldevikKeyMapper implements Function {

    @Override
    public Object apply(Object device) {
        return ((VisitableDevice) device).getLabel();
    }
}
