package app.device;

import app.voltmeter3.VoltmeterDevice;
import device.HostedDevice;

import java.util.function.Function;

/**
 * Raw Function that gives a stored voltmeter as the HostedDevice it is. Other input fails the cast.
 */
public final class VoltmeterConverterFunction implements Function {

    @Override
    public final Object apply(Object device) {
        return (HostedDevice) (VoltmeterDevice) device;
    }
}
