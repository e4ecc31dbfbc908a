package app.device;

import app.battery2.BatteryDevice;
import device.HostedDevice;

import java.util.function.Function;

/**
 * Raw Function that gives a stored battery as the HostedDevice it is. Other input fails the cast.
 */
public final class ConverterFunction implements Function {

    @Override
    public final Object apply(Object device) {
        return (HostedDevice) (BatteryDevice) device;
    }
}
