/*
 * A single-method contract that builds a Mergeable request from a PhysicalDevice.
 */
package app.device;

import app.device.attributes.Mergeable;
import device.PhysicalDevice;

public interface DeviceRequestFactory {
    Mergeable createRequest(PhysicalDevice device);
}
