package app.device;

import app.devices5.SwitcherController;
import device.HostedDevice;

import java.util.function.Function;

/**
 * Raw Function that gives a stored switcher controller as the HostedDevice it is. Other input fails the cast.
 */
public final class SwitcherConverterFunction implements Function {

    @Override
    public final Object apply(Object device) {
        return (HostedDevice) (SwitcherController) device;
    }
}
