/*
 * Immutable physical device record that returns its four constructor values through the
 * PhysicalDevice accessors.
 */
package device;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public final class BluetoothPhysicalDevice implements PhysicalDevice {

    @NonNull
    private final DeviceIdentifier identifier;
    private final String           deviceAddress;
    private final String           name;
    @NonNull
    private final PhysicalDeviceType type;

    @Override
    public DeviceIdentifier identifier() {
        return identifier;
    }

    @Override
    public PhysicalDeviceType type() {
        return type;
    }

    @Override
    public String deviceAddress() {
        return deviceAddress;
    }

    @Override
    public String getName() {
        return name;
    }

}
