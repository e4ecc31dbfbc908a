/*
 * Immutable snapshot of one battery plus three flags, built through the nested builder, which
 * starts every flag at false and needs a battery before build. The battery is checked for null
 * both in withBattery and in the constructor, so calling build without withBattery throws
 * NullPointerException.
 */
package app.device3;

import app.battery2.BatteryDevice;

public class BatteryViewState {

  private final BatteryDevice battery;
  private final boolean assignedGroup;
  private final boolean winterModeSupported;
  private final boolean winterModeEnabled;

  /**
   * Package-private, so code outside this package creates instances only through builder().
   */
  BatteryViewState(BatteryDevice battery, boolean assignedGroup, boolean winterModeSupported, boolean winterModeEnabled) {
    if (battery == null) {
      throw new NullPointerException("battery is marked non-null but is null");
    }
    this.battery = battery;
    this.assignedGroup = assignedGroup;
    this.winterModeSupported = winterModeSupported;
    this.winterModeEnabled = winterModeEnabled;
  }

  public static BatteryViewStateBuilder builder() {
    return new BatteryViewStateBuilder();
  }

  public BatteryDevice getBattery() {
    return this.battery;
  }

  public boolean isAssignedGroup() {
    return this.assignedGroup;
  }

  public boolean isWinterModeEnabled() {
    return this.winterModeEnabled;
  }

  public boolean isWinterModeSupported() {
    return this.winterModeSupported;
  }

  /**
   * Each with-method overwrites one field and returns this same builder, so a builder can be
   * reused and later builds still see the earlier settings.
   */
  public static class BatteryViewStateBuilder {
    private BatteryDevice battery;
    private boolean isAssignedGroup;
    private boolean isWinterModeSupported;
    private boolean isWinterModeEnabled;

    BatteryViewStateBuilder() {
    }

    public BatteryViewStateBuilder withBattery(BatteryDevice battery) {
      if (battery == null) {
        throw new NullPointerException("battery is marked non-null but is null");
      }
      this.battery = battery;
      return this;
    }

    /**
     * Example: builder().withBattery(b).withWinterModeSupported(true).build() gives supported
     * true, with assigned and enabled both false.
     */
    public BatteryViewState build() {
      return new BatteryViewState(battery, isAssignedGroup, isWinterModeSupported, isWinterModeEnabled);
    }

    public BatteryViewStateBuilder withAssignedGroup(boolean isAssignedGroup) {
      this.isAssignedGroup = isAssignedGroup;
      return this;
    }

    public BatteryViewStateBuilder withWinterModeEnabled(boolean isWinterModeEnabled) {
      this.isWinterModeEnabled = isWinterModeEnabled;
      return this;
    }

    public BatteryViewStateBuilder withWinterModeSupported(boolean isWinterModeSupported) {
      this.isWinterModeSupported = isWinterModeSupported;
      return this;
    }

    /**
     * Describes only the builder's pending values, not a built state.
     */
    public String toString() {
      return "UpdateBatteryContract.ViewState.ViewStateBuilder(battery=" + this.battery + ", isAssignedGroup=" + this.isAssignedGroup + ", isWinterModeSupported=" + this.isWinterModeSupported + ", isWinterModeEnabled=" + this.isWinterModeEnabled + ")";
    }
  }
}
