package app.connection;

import java.util.function.Function;

import device.PhysicalDevice;

/**
 * Maps a stored mapping of a logical device to the identifier of its physical device; the registry
 * indexes the logical device under each of them (ILogicalPersistenceHandler.loadSessions).
 */
public final class HostedDeviceMapper implements Function<Object, Object> {

    @Override
    public Object apply(Object mapping) {
        return ((PhysicalDevice) mapping).identifier();
    }
}
