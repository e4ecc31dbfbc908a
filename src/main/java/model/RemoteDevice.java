package model;

import device.PhysicalDevice;

import lombok.NonNull;
import lombok.Value;
import lombok.experimental.Accessors;

/**
 * A device as the server knows it: its server id and the device it stands for.
 */
@Value(staticConstructor = "of")
@Accessors(fluent = true)
public class RemoteDevice {

    @NonNull DataPollResult id;
    @NonNull PhysicalDevice device;
}
