package app.device.mapping;

import device.PhysicalDevice;

import java.util.function.Function;

/**
 * Raw Function that gives a physical device's name. Other input fails the cast.
 */
public final class ControllerNameGetter implements Function {

    @Override
    public final Object apply(Object device) {
        return ((PhysicalDevice) device).getName();
    }
}
