package app.devices3;

import device.PhysicalDevice;

import java.util.Map;
import java.util.function.Function;

/**
 * Function that gives a map entry's key (the unique id of a device entry).
 */
public final class ForEachP implements Function<Map.Entry<String, PhysicalDevice>, String> {

    @Override
    public final String apply(Map.Entry<String, PhysicalDevice> entry) {
        return entry.getKey();
    }
}
