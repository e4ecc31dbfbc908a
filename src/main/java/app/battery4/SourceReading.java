/*
 * Mutable record of one source's latest values. It is created with neutral defaults and then
 * filled in field by field through setters before SourceGroup reads it. The defaults are no
 * signal, no reported time (-1), an absolute-zero temperature and an Unknown connection, so until
 * updated the reading counts as unusable and its level is topped up from other sources' offsets.
 * Setters marked @NonNull reject null through Lombok's generated check; the others store whatever
 * they are given. Most getters return a field directly, but getChargeCounter derives its value.
 */
package app.battery4;

import app.device4.ServiceLevel;
import app.reflect.MathUtils;
import app.reflect.SignalStrength;
import app.reflect.Temperature;
import component.ConnectionType;
import device.PhysicalDeviceType;
import lombok.NonNull;

final class SourceReading {
  /**
   * The device configuration given at construction; the only field that cannot be replaced later.
   */
  private final PhysicalDeviceType config;
  private ConnectionType dataSourceType;
  private SignalStrength signalStrength;
  private SignalStrength hubSignalStrength;
  private int capacity;
  private int[] bankVoltages;
  private int energy;
  private boolean fullyCharged;
  private boolean overheated;
  private int current;
  private int voltage;
  /**
   * -1 stands for "not reported"; SourceGroup.getOptionalCode skips readings with that value.
   */
  private int timeRemaining;
  private Temperature temperature;
  private int chargeCounter;
  private int fullCharge;
  private int maxCapacity;
  private ControlState controlState;
  private ServiceLevel healthState;
  private boolean online;
  private long timestamp;
  public SourceReading(PhysicalDeviceType config) {
    this.signalStrength = SignalStrength.NoSignal;
    this.capacity = 0;
    this.maxCapacity = 0;
    this.temperature = Temperature.ABSOLUTE_ZERO;
    this.timeRemaining = -1;
    this.chargeCounter = 0;
    this.current = 0;
    this.voltage = 0;
    this.controlState = ControlState.Unknown;
    this.fullCharge = 0;
    this.fullyCharged = false;
    this.overheated = false;
    this.energy = 0;
    this.online = false;
    this.healthState = ServiceLevel.Normal;
    // Starts as an empty array rather than null, so callers can read its length before any bank
    // voltages are set.
    this.bankVoltages = new int[0];
    this.dataSourceType = ConnectionType.Unknown;
    this.timestamp = 0L;
    this.hubSignalStrength = SignalStrength.NoSignal;
    this.config = config;
  }
  
  public void setDataSourceType(@NonNull ConnectionType dataSourceType) {
    this.dataSourceType = dataSourceType;
  }
  public void setChargeCounter(int chargeCounter) {
    this.chargeCounter = chargeCounter;
  }
  public void setFullCharge(int fullCharge) {
    this.fullCharge = fullCharge;
  }
  public void setHubSignalStrength(@NonNull SignalStrength hubSignalStrength) {
    this.hubSignalStrength = hubSignalStrength;
  }
  public void setCurrent(int current) {
    this.current = current;
  }
  public void setVoltage(int voltage) {
    this.voltage = voltage;
  }
  public void setSignalStrength(@NonNull SignalStrength signalStrength) {
    this.signalStrength = signalStrength;
  }
  public void setOnline(boolean online) {
    this.online = online;
  }
  public void setTimeRemaining(int timeRemaining) {
    this.timeRemaining = timeRemaining;
  }
  public void setTemperature(@NonNull Temperature temperature) {
    this.temperature = temperature;
  }
  public void setHealthState(ServiceLevel healthState) {
    this.healthState = healthState;
  }
  public void setMaxCapacity(int maxCapacity) {
    this.maxCapacity = maxCapacity;
  }
  public void setControlState(ControlState controlState) {
    this.controlState = controlState;
  }
  public int getCapacity() {
    return this.capacity;
  }
  public int[] getBankVoltages() {
    return this.bankVoltages;
  }
  public int getEnergy() {
    return this.energy;
  }
  public long getTimestamp() {
    return this.timestamp;
  }
  public ConnectionType getDataSourceType() {
    return this.dataSourceType;
  }
  public int getVoltage() {
    return this.chargeCounter;
  }
  public int getFullCharge() {
    return this.fullCharge;
  }
  public SignalStrength getHubSignalStrength() {
    return this.hubSignalStrength;
  }
  public int getCurrent() {
    return this.current;
  }
  public int getVoltageLevel() {
    return this.voltage;
  }
  
  public SignalStrength getSignalStrength() {
    return this.signalStrength;
  }
  public int getTimeRemaining() {
    return this.timeRemaining;
  }
  public Temperature getTemperature() {
    return this.temperature;
  }
  public ServiceLevel getHealthState() {
    return this.healthState;
  }
  public int getChargeCounter() {
    // Absolute difference of fullCharge and current, computed through
    // MathUtils.absoluteDifferenceStrict; SourceGroup.getLevel sums this value for each reading.
    return MathUtils.absoluteDifferenceStrict(this.getFullCharge(), this.getCurrent());
  }
  public int getMaxCapacity() {
    return this.maxCapacity;
  }
  public ControlState getControlState() {
    return this.controlState;
  }
  public boolean isFullyCharged() {
    return this.fullyCharged;
  }
  public boolean isOverheated() {
    return this.overheated;
  }
  public boolean isOnline() {
    return this.online;
  }
  public void setFullyCharged(boolean fullyCharged) {
    this.fullyCharged = fullyCharged;
  }
  public void setOverheated(boolean overheated) {
    this.overheated = overheated;
  }
  public void setCapacity(int capacity) {
    this.capacity = capacity;
  }
  /**
   * The array reference is stored as is, so later writes to the caller's array show through
   * getBankVoltages.
   */
  public void setBankVoltages(@NonNull int[] bankVoltages) {
    this.bankVoltages = bankVoltages;
  }
  public void setEnergy(int energy) {
    this.energy = energy;
  }
  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }
}
