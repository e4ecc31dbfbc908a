/*
 * Represents a voltmeter hosted on a physical device, with a fixed identifier and host plus
 * mutable user settings for capacity, battery type, notifications and smart SoC estimation. Lombok
 * generates the builder, and toBuilder lets withPhysicalDevice copy every setting onto a new
 * instance with a different host while the original stays untouched. getLogicalId, getCategory and
 * accept expose it to the generic device model as a Voltmeter that visitors reach through
 * visitMeter.
 */
package app.voltmeter3;

import androidx.annotation.Nullable;

import device.DeviceCategory;
import device.DeviceVisitor;
import device.HostedDevice;
import device.PhysicalDevice;

import lombok.Builder;
import lombok.NonNull;

@Builder(toBuilder = true)
public final class VoltmeterDevice implements HostedDevice {
    /**
     * Lombok's NonNull makes building with a null identifier or host throw a NullPointerException.
     */
    @NonNull
    private final String identifier;
    @NonNull
    private final PhysicalDevice host;
    @Nullable
    private String friendlyName;
    /**
     * Builder.Default fields take the value of the matching default method only when the builder
     * leaves them unset: capacity 1, battery type 0, notifications on, smart SoC estimation off.
     */
    @Builder.Default
    private int capacity = defaultCapacity();
    @Builder.Default
    private int batteryType = defaultBatteryType();
    @Builder.Default
    private boolean isNotificationEnabled = defaultNotificationEnabled();
    @Builder.Default
    private boolean isSmartSocEstimationEnabled = defaultSmartSocEstimationEnabled();

    @Override
    public String getLogicalId() {
        return identifier;
    }

    @Override
    public DeviceCategory getCategory() {
        return DeviceCategory.Voltmeter;
    }

    @Override
    public HostedDevice withPhysicalDevice(PhysicalDevice physicalDevice) {
        // The copy takes a snapshot of the current mutable settings; setters called later on
        // either instance do not affect the other.
        var builder = toBuilder();
        builder.host(physicalDevice);
        return builder.build();
    }

    @Override
    public void accept(DeviceVisitor visitor) {
        visitor.visitMeter(this);
    }

    @Override
    public PhysicalDevice getPhysicalDevice() {
        return host;
    }

    /**
     * Falls back in order: a non-empty friendly name, then a non-empty host name, else the empty
     * string. For example, friendly name "" with host name "Meter" gives "Meter".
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

    public int getBatteryType() {
        return batteryType;
    }

    public int getCapacity() {
        return capacity;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public boolean isNotificationEnabled() {
        return isNotificationEnabled;
    }

    public boolean isSmartSocEstimationEnabled() {
        return isSmartSocEstimationEnabled;
    }

    public void setBatteryType(int batteryType) {
        this.batteryType = batteryType;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.isNotificationEnabled = notificationEnabled;
    }

    public void setSmartSocEstimationEnabled(boolean smartSocEstimationEnabled) {
        this.isSmartSocEstimationEnabled = smartSocEstimationEnabled;
    }

    private static int defaultCapacity() {
        return 1;
    }

    private static boolean defaultNotificationEnabled() {
        return true;
    }

    private static boolean defaultSmartSocEstimationEnabled() {
        return false;
    }

    private static int defaultBatteryType() {
        return 0;
    }
}
