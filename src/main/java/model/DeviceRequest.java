package model;

import device.PhysicalDevice;

import lombok.NonNull;
import lombok.Value;

/**
 * A device that the server holds for this account, to be paired with the app: its server id and
 * the device built from the server's data.
 */
@Value(staticConstructor = "of")
public class DeviceRequest {

    @NonNull DataPollResult id;
    @NonNull PhysicalDevice device;
}
