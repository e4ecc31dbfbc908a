/*
 * Models a named battery group as both a device container and a virtual device, with a circuit
 * type defaulting to Parallel and a notification flag defaulting to true. Batteries default to an
 * immutable empty list, so a group built without them reports no devices and rejects additions
 * through getDevices.
 */
package app.battery2;

import device.DeviceCategory;
import device.DeviceContainer;
import device.DeviceVisitor;
import device.VirtualDevice;

import java.util.Collection;
import java.util.Collections;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Builder
public final class FenviVio implements DeviceContainer, VirtualDevice {
    @NonNull
    private final String identifier;

    @NonNull
    @Getter
    @Setter
    private String name;

    @Getter
    @Setter
    @Builder.Default
    private boolean isStatusNotificationEnabled = true;

    @NonNull
    @Getter
    @Setter
    @Builder.Default
    private CircuitType circuitType = CircuitType.Parallel;

    @NonNull
    @Getter
    @Builder.Default
    private final Collection batteries = Collections.emptyList();

    @Override
    public String getLogicalId() {
        return identifier;
    }

    @Override
    public DeviceCategory getCategory() {
        return DeviceCategory.Battery;
    }

    /**
     * Visits twice, container first and virtual second, so a visitor sees the group through both
     * views in that order.
     */
    @Override
    public void accept(DeviceVisitor visitor) {
        visitor.visitContainer(this);
        visitor.visitVirtual(this);
    }

    @Override
    public Collection getDevices() {
        return getBatteries();
    }
}
