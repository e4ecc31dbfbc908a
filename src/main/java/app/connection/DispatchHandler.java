package app.connection;

import device.Device;
import device.PhysicalDevice;

/**
 * Hears of the logical devices that a hub (multiplexer) session adds, changes and removes.
 */
public interface DispatchHandler {

    void applyUpdate(PhysicalDevice entry, Device device);

    void applyRemoval(PhysicalDevice entry, Device device);

    void applyChange(PhysicalDevice entry, Device device);
}
