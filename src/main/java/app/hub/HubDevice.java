package app.hub;

import device.PhysicalDevice;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;

/**
 * Lombok generates the getters and builder. build() throws NullPointerException when devices is
 * null, while hubId may stay null.
 */
@Getter
@lombok.Builder(builderClassName = "HubDeviceBuilder", toBuilder = false)
public final class HubDevice {

    private final HubDeviceId hubDeviceId;

    /**
     * The physical device of this hub.
     * {@link PhysicalDevice}
     */
    private final PhysicalDevice device;

    /**
     * Id of this hub's remote representation.
     * {@link HubRemoteId}
     */
    private HubRemoteId hubId;

    /**
     * The nested devices of this hub.
     * {@link MultiplexedDevice}
     */
    @NonNull
    private final List<MultiplexedDevice> devices;
}
