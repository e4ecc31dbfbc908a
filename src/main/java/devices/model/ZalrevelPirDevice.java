/*
 * Sensor device hosted on a physical device and keyed by a fixed identifier. The identifier and
 * host are required and final, while the friendly name and the screenFired flag can change through
 * setters. Changing the host never mutates an instance: withPhysicalDevice copies the current
 * values through toBuilder into a new object. Visitors receive it through visitSensor.
 */
package devices.model;

import device.DeviceCategory;
import device.DeviceVisitor;
import device.HostedDevice;
import device.PhysicalDevice;

public class ZalrevelPirDevice implements HostedDevice {
  private final String identifier;
  private final PhysicalDevice host;
  private String friendlyName;
  private boolean screenFired;

  @Override
  public String getLogicalId() {
    return identifier;
  }

  @Override
  public DeviceCategory getCategory() {
    // Always ZalrevelPir, whatever the host is.
    return DeviceCategory.ZalrevelPir;
  }

  /**
   * The returned copy takes the friendly name and flag as they are now, and later setter calls on
   * either object do not affect the other.
   */
  @Override
  public HostedDevice withPhysicalDevice(PhysicalDevice device) {
    return toBuilder()
            .withHost(device)
            .build();
  }

  @Override
  public void accept(DeviceVisitor visitor) {
    visitor.visitSensor(this);
  }

  @Override
  public PhysicalDevice getPhysicalDevice() {
    return host;
  }

  /**
   * The friendly name if set, else the host's name, else an empty string.
   */
  public String getDisplayName() {
    if (friendlyName != null && !friendlyName.isEmpty()) {
      return friendlyName;
    }

    // Example: a friendly name of "" and a host name of "Hall" give "Hall", because an empty
    // string counts as unset at both levels.
    if (host.getName() != null && !host.getName().isEmpty()) {
      return host.getName();
    }

    return "";
  }

  /**
   * Package-private. The null checks here also catch a builder used without withIdentifier or
   * withHost, since those methods check only values that are actually passed.
   */
  ZalrevelPirDevice(
          String identifier,
          PhysicalDevice host,
          String friendlyName,
          boolean screenFired) {
    if (identifier == null) {
      throw new NullPointerException("identifier is marked non-null but is null");
    }
    if (host == null) {
      throw new NullPointerException("host is marked non-null but is null");
    }
    this.identifier = identifier;
    this.host = host;
    this.friendlyName = friendlyName;
    this.screenFired = screenFired;
  }

  public static ZalrevelPirDeviceBuilder builder() {
    return new ZalrevelPirDeviceBuilder();
  }

  public String getFriendlyName() {
    return friendlyName;
  }

  public boolean isScreenFired() {
    return screenFired;
  }

  public void setFriendlyName(String friendlyName) {
    this.friendlyName = friendlyName;
  }

  public void setScreenFired(boolean screenFired) {
    this.screenFired = screenFired;
  }

  /**
   * Snapshots the current field values, including the mutable ones, so the builder can produce an
   * altered copy.
   */
  public ZalrevelPirDeviceBuilder toBuilder() {
    return new ZalrevelPirDeviceBuilder()
            .withIdentifier(identifier)
            .withHost(host)
            .withFriendlyName(friendlyName)
            .withScreenFired(screenFired);
  }

  /**
   * Fields start as null and false. build leaves all validation to the constructor, so an
   * incomplete builder fails only when build is called.
   */
  public static class ZalrevelPirDeviceBuilder {
    private String identifier;
    private PhysicalDevice host;
    private String friendlyName;
    private boolean screenFired;

    ZalrevelPirDeviceBuilder() {
    }

    /**
     * Example: builder().withIdentifier("s1").build() throws NullPointerException for the missing
     * host.
     */
    public ZalrevelPirDevice build() {
      return new ZalrevelPirDevice(identifier, host, friendlyName, screenFired);
    }

    public ZalrevelPirDeviceBuilder withFriendlyName(String friendlyName) {
      this.friendlyName = friendlyName;
      return this;
    }

    public ZalrevelPirDeviceBuilder withHost(PhysicalDevice host) {
      if (host == null) {
        throw new NullPointerException("host is marked non-null but is null");
      }
      this.host = host;
      return this;
    }

    public ZalrevelPirDeviceBuilder withIdentifier(String identifier) {
      if (identifier == null) {
        throw new NullPointerException("identifier is marked non-null but is null");
      }
      this.identifier = identifier;
      return this;
    }

    public ZalrevelPirDeviceBuilder withScreenFired(boolean screenFired) {
      this.screenFired = screenFired;
      return this;
    }

    /**
     * Prints the pending values, including the host's own toString.
     */
    public String toString() {
      return "ZalrevelPirDevice.ZalrevelPirDeviceBuilder(identifier="
              + this.identifier
              + ", host="
              + this.host
              + ", friendlyName="
              + this.friendlyName
              + ", isScreenFired="
              + this.screenFired
              + ")";
    }
  }
}
