/*
 * Contract to look up an optional profile for a PhysicalDevice and to rename it.
 */
package app.profile.contract;

import device.PhysicalDevice;

import java.util.Optional;

public interface DeviceProfileStore {
    Optional findProfile(PhysicalDevice device);

    void renameProfile(PhysicalDevice device, String name);
}
