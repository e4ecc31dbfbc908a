/*
 * Models a controller bound to a host PhysicalDevice. Its identifier is also its logical id, and
 * its category is always DeviceCategory.PeldevikController. The builder and withPhysicalDevice
 * both construct through the same constructor, so the null checks apply on every path.
 */
package app.braromex;

import device.DeviceCategory;
import device.DeviceVisitor;
import device.HostedDevice;
import device.PhysicalDevice;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * A Peldevik controller hosted on a physical device.
 */
@Builder(toBuilder = true)
public final class PeldevikController implements HostedDevice {
    @NonNull
    @Getter
    private final String identifier;
    @NonNull
    private final PhysicalDevice host;
    @Getter
    @Setter
    private String friendlyName;

    /**
     * Lombok's NonNull inserts null checks here, so a null identifier or host throws
     * NullPointerException, while friendlyName may be null.
     */
    PeldevikController(@NonNull final String identifier, @NonNull final PhysicalDevice host, final String friendlyName) {
        this.identifier = identifier;
        this.host = host;
        this.friendlyName = friendlyName;
    }

    @Override
    public String getLogicalId() {
        return identifier;
    }

    @Override
    public DeviceCategory getCategory() {
        return DeviceCategory.PeldevikController;
    }

    @Override
    public HostedDevice withPhysicalDevice(final PhysicalDevice physicalDevice) {
        // Returns a new instance with the same identifier and friendlyName but a different host,
        // and leaves this one unchanged. A null host fails the constructor check.
        return this.toBuilder().host(physicalDevice).build();
    }

    @Override
    public void accept(final DeviceVisitor visitor) {
        visitor.visitBattery(this);
    }

    @Override
    public PhysicalDevice getPhysicalDevice() {
        return host;
    }

    /**
     * Uses friendlyName if it is non-empty, then the host's name, and otherwise returns "". For
     * example, friendlyName "" with host name "Roof" gives "Roof".
     */
    public String getDisplayName() {
        if (friendlyName == null || friendlyName.isEmpty()) {
            // fall back to the host's name
            if (host.getName() == null || host.getName().isEmpty())
                return "";
            else
                return host.getName();
        } else {
            return friendlyName;
        }
    }
}
