package app.battery.details;

import device.Device;

import java.util.function.Function;

/**
 * Maps a device found for an event to its logical id, the name the details presenters compare
 * with the one they show.
 */
public final class DeviceToController implements Function<Object, String> {

    @Override
    public String apply(Object device) {
        return ((Device) device).getLogicalId();
    }
}
