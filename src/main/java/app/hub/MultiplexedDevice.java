package app.hub;

import device.DeviceCategory;

import lombok.Getter;
import lombok.NonNull;

/**
 * The builder rejects a null identifier, type or name. remoteId may be null, and isSilenced
 * defaults to false.
 */
@Getter
@lombok.Builder(builderClassName = "MultiplexedDeviceBuilder", toBuilder = false)
public final class MultiplexedDevice {

    /**
     * The unique identifier of a multiplexed device.
     */
    @NonNull
    private final String identifier;

    /**
     * The {@link DeviceCategory}
     */
    @NonNull
    private final DeviceCategory type;

    @NonNull
    private String name;

    /**
     * (optional) The remote id.
     */
    private String remoteId;

    /**
     * Is the device's alerts silenced?
     */
    private boolean isSilenced;
}
