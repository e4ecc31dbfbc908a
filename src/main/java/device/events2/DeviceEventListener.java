/*
 * Receives device events, and looks up a device by association id and physical type, returning a
 * raw Optional.
 */
package device.events2;

import model.AssociationId;

import device.PhysicalDeviceType;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public interface DeviceEventListener {
    void onEvent(@NotNull DeviceEvent event);

    @NotNull
    Optional findDevice(@NotNull AssociationId id, @NotNull PhysicalDeviceType type);
}
