package app.device.mapping;

import app.fenvivio.VisitableDevice;
import app.braromex.PeldevikController;
import app.convert.Converter;
import java.util.function.Function;

/**
 * Adapts the Converter to a Function for stream mapping. Input must be a PeldevikController, and
 * the result is cast to VisitableDevice.
 */
public final class ControllerEntityMapper implements Function {
    public final Converter delegate;

    public ControllerEntityMapper(Converter delegate) {
        this.delegate = delegate;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return (VisitableDevice) this.delegate.convert((PeldevikController) obj);
    }
}
