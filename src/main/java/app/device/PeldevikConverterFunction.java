package app.device;

import app.braromex.PeldevikController;
import device.HostedDevice;

import java.util.function.Function;

/**
 * Raw Function that gives a stored Peldevik controller as the HostedDevice it is. Other input fails the cast.
 */
public final class PeldevikConverterFunction implements Function {

    @Override
    public final Object apply(Object device) {
        return (HostedDevice) (PeldevikController) device;
    }
}
