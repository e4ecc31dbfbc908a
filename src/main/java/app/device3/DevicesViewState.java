/*
 * Holds everything a device list screen renders: a title, five boolean flags, the device list and
 * a card size. Instances come only from the nested builder, either directly or through toBuilder,
 * because the constructor is package-private and there are no setters. The builder tracks whether
 * a device list was given; without one, build asks defaultDevices for a list. Because the
 * constructor rejects null, a state never holds a null list.
 */
package app.device3;

import java.util.List;

import util.ListUtils;

public class DevicesViewState {
  /**
   * Not final, yet nothing in the class reassigns it after construction.
   */
  private String title;
  private final boolean containsDisabledDevices;
  private boolean allowAddBatteryToGroup;
  private boolean allowAddPeldevikToGroup;
  private boolean allowReconnectDisconnectedDevices;
  private List devices;
  private int deviceCardSize;
  private boolean allowMissingInternetConnection;

  public int getDeviceCardSize() {
    return this.deviceCardSize;
  }

  /**
   * Returns the stored list itself, so changes made through it are visible to every holder of the
   * same list, including states copied with toBuilder.
   */
  public List getDevices() {
    return this.devices;
  }

  public String getTitle() {
    return this.title;
  }

  public boolean isAllowAddBatteryToGroup() {
    return this.allowAddBatteryToGroup;
  }

  public boolean isAllowAddPeldevikToGroup() {
    return this.allowAddPeldevikToGroup;
  }

  public boolean isAllowMissingInternetConnection() {
    return this.allowMissingInternetConnection;
  }

  public boolean isAllowReconnectDisconnectedDevices() {
    return this.allowReconnectDisconnectedDevices;
  }

  public boolean isContainsDisabledDevices() {
    return this.containsDisabledDevices;
  }

  /**
   * Copies every field into a fresh builder and passes the current list through withDevices, which
   * marks it as set, so the copy shares this list instead of getting a new default. Example:
   * state.toBuilder().withTitle("New").build() keeps the same devices and flags and changes only
   * the title.
   */
  public DevicesViewStateBuilder toBuilder() {
    return new DevicesViewStateBuilder()
            .withTitle(title)
            .withContainsDisabledDevices(containsDisabledDevices)
            .withAllowAddBatteryToGroup(allowAddBatteryToGroup)
            .withAllowAddPeldevikToGroup(allowAddPeldevikToGroup)
            .withAllowReconnectDisconnectedDevices(allowReconnectDisconnectedDevices)
            .withDevices(devices)
            .withDeviceCardSize(deviceCardSize)
            .withAllowMissingInternetConnection(allowMissingInternetConnection);
  }

  public static class DevicesViewStateBuilder {
    private String title;
    private boolean containsDisabledDevices;
    private boolean allowAddBatteryToGroup;
    private boolean allowAddPeldevikToGroup;
    private boolean allowReconnectDisconnectedDevices;
    private List devices;
    /**
     * Separates an explicit list from no list at all; without this flag, build could not tell
     * whether to use defaultDevices.
     */
    private boolean devicesSet;
    private int deviceCardSize;
    private boolean allowMissingInternetConnection;

    DevicesViewStateBuilder() {
    }

    public DevicesViewStateBuilder withAllowAddBatteryToGroup(boolean allowAddBatteryToGroup) {
      this.allowAddBatteryToGroup = allowAddBatteryToGroup;
      return this;
    }

    public DevicesViewStateBuilder withAllowAddPeldevikToGroup(boolean allowAddPeldevikToGroup) {
      this.allowAddPeldevikToGroup = allowAddPeldevikToGroup;
      return this;
    }

    public DevicesViewStateBuilder withAllowMissingInternetConnection(boolean allowMissingInternetConnection) {
      this.allowMissingInternetConnection = allowMissingInternetConnection;
      return this;
    }

    public DevicesViewStateBuilder withAllowReconnectDisconnectedDevices(boolean allowReconnectDisconnectedDevices) {
      this.allowReconnectDisconnectedDevices = allowReconnectDisconnectedDevices;
      return this;
    }

    /**
     * Example: builder().withDeviceCardSize(3).build() has a null title, all flags false, card
     * size 3 and the list from defaultDevices.
     */
    public DevicesViewState build() {
      List devices = this.devices;
      if (!this.devicesSet) {
        // Each build without a list calls ListUtils.newList() again.
        devices = DevicesViewState.defaultDevices();
      }
      return new DevicesViewState(this.title, this.containsDisabledDevices, this.allowAddBatteryToGroup, this.allowAddPeldevikToGroup, this.allowReconnectDisconnectedDevices, devices, this.deviceCardSize, this.allowMissingInternetConnection);
    }

    public DevicesViewStateBuilder withContainsDisabledDevices(boolean containsDisabledDevices) {
      this.containsDisabledDevices = containsDisabledDevices;
      return this;
    }

    public DevicesViewStateBuilder withDeviceCardSize(int deviceCardSize) {
      this.deviceCardSize = deviceCardSize;
      return this;
    }

    /**
     * Rejects null at once, so a bad argument fails at the call site instead of inside build.
     */
    public DevicesViewStateBuilder withDevices(List devices) {
      if (devices == null) {
        throw new NullPointerException("devices is marked non-null but is null");
      }
      this.devices = devices;
      this.devicesSet = true;
      return this;
    }

    public DevicesViewStateBuilder withTitle(String title) {
      this.title = title;
      return this;
    }

    /**
     * Prints devices$value=null while no list has been given, since defaultDevices is consulted
     * only in build.
     */
    public String toString() {
      return "DevicesContract.ViewState.ViewStateBuilder(title=" + this.title + ", containsDisabledDevices=" + this.containsDisabledDevices + ", allowAddBatteryToGroup=" + this.allowAddBatteryToGroup + ", allowAddPeldevikToGroup=" + this.allowAddPeldevikToGroup + ", allowReconnectDisconnectedDevices=" + this.allowReconnectDisconnectedDevices + ", devices$value=" + this.devices + ", deviceCardSize=" + this.deviceCardSize + ", allowMissingInternetConnection=" + this.allowMissingInternetConnection + ")";
    }
  }

  /**
   * Also reached when defaultDevices supplies the list, so a null from that source would throw
   * here.
   */
  DevicesViewState(String title, boolean containsDisabledDevices, boolean allowAddBatteryToGroup, boolean allowAddPeldevikToGroup, boolean allowReconnectDisconnectedDevices, List devices, int deviceCardSize, boolean allowMissingInternetConnection) {
    if (devices == null) {
      throw new NullPointerException("devices is marked non-null but is null");
    }
    this.title = title;
    this.containsDisabledDevices = containsDisabledDevices;
    this.allowAddBatteryToGroup = allowAddBatteryToGroup;
    this.allowAddPeldevikToGroup = allowAddPeldevikToGroup;
    this.allowReconnectDisconnectedDevices = allowReconnectDisconnectedDevices;
    this.devices = devices;
    this.deviceCardSize = deviceCardSize;
    this.allowMissingInternetConnection = allowMissingInternetConnection;
  }

  /**
   * Both helpers route to ListUtils.newList, which is called once for each build that lacks a
   * list.
   */
  private static List emptyDeviceList() {
    return ListUtils.newList();
  }

  static List defaultDevices() {
    return emptyDeviceList();
  }

  public static DevicesViewStateBuilder builder() {
    return new DevicesViewStateBuilder();
  }
}
