/*
 * Represents one battery hosted on a PhysicalDevice, with a fixed logical id, an editable friendly
 * name and a notification flag that defaults to true; the builder rejects a null identifier or
 * host.
 */
package app.battery2;

import device.DeviceCategory;
import device.DeviceVisitor;
import device.HostedDevice;
import device.PhysicalDevice;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Builder(toBuilder = true)
public final class BatteryDevice implements HostedDevice {
    @NonNull
    private final String identifier;

    @NonNull
    private final PhysicalDevice host;

    @Getter
    @Setter
    private String friendlyName;

    @Getter
    @Setter
    @Builder.Default
    private boolean isStatusNotificationEnabled = true;

    @Override
    public String getLogicalId() {
        return identifier;
    }

    @Override
    public DeviceCategory getCategory() {
        return DeviceCategory.Battery;
    }

    @Override
    public HostedDevice withPhysicalDevice(PhysicalDevice physicalDevice) {
        // Leaves this instance unchanged and returns a copy in which only the host is replaced,
        // keeping identifier, friendly name and notification flag.
        return toBuilder().host(physicalDevice).build();
    }

    @Override
    public void accept(DeviceVisitor visitor) {
        visitor.visitBle(this);
    }

    @Override
    public PhysicalDevice getPhysicalDevice() {
        return host;
    }

    /**
     * Falls back from a non-empty friendly name to a non-empty host name, and otherwise returns
     * ""; for example, a friendly name of "" with a host named "Pack A" yields "Pack A".
     */
    public String getDisplayName() {
        if (friendlyName != null && !friendlyName.isEmpty()) {
            return friendlyName;
        } else if (host.getName() != null && !host.getName().isEmpty()) {
            return host.getName();
        } else {
            return "";
        }
    }
}
