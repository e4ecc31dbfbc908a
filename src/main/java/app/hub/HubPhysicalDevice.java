/*
 * A switch device that keeps a fixed identifier and category and a settable physical type, name
 * and address, with name and address starting empty.
 */
package app.hub;

import device.DeviceCategory;
import device.DeviceVisitor;
import device.PhysicalDeviceType;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * These prefixes let Lombok drop the leading i from field names, so iName yields getName and
 * setName.
 */
@Accessors(prefix = {"i", "p"})
public final class HubPhysicalDevice implements SwitchDevice {

    @Getter
    @Setter
    @NonNull
    private PhysicalDeviceType iPhysicalType;
    private final String iIdentifier;
    private final DeviceCategory iType;
    @Getter
    @Setter
    @NonNull
    private String iName;
    @Getter
    @Setter
    @NonNull
    private String iDeviceAddress;

    public HubPhysicalDevice(@NonNull final String identifier,
                             @NonNull final DeviceCategory type) {
        iIdentifier = identifier;
        iType = type;
        iName = defaultName();
        iDeviceAddress = defaultDeviceAddress();
    }

    private static String defaultDeviceAddress() {
        return "";
    }

    private static String defaultName() {
        return "";
    }

    // The logical id is the identifier given at construction and cannot change.
    @Override
    public String getLogicalId() {
        return iIdentifier;
    }

    @Override
    public DeviceCategory getCategory() {
        return iType;
    }

    // Double dispatch: the visitor receives this device through its switch-specific method.
    @Override
    public void accept(final DeviceVisitor visitor) {
        visitor.visitSwitch(this);
    }
}
