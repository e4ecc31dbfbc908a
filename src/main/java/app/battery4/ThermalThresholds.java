/*
 * Holds four mutable temperature limits: a block point and a restore point for charging, and
 * another pair for discharging. Each limit is 0 kelvin until its setter runs. The setters reject
 * null through Lombok's @NonNull check. The getLow accessors hand back the same four objects under
 * a second set of names.
 */
package app.battery4;

import app.reflect.Temperature;
import lombok.NonNull;

public final class ThermalThresholds {
  private Temperature chargingBlocked = Temperature.fromKelvin(0);
  private Temperature chargingRestored = Temperature.fromKelvin(0);
  private Temperature dischargingBlocked = Temperature.fromKelvin(0);
  private Temperature dischargingRestored = Temperature.fromKelvin(0);

  public Temperature getChargingBlocked() {
    return chargingBlocked;
  }

  public Temperature getChargingRestored() {
    return chargingRestored;
  }

  public Temperature getDischargingBlocked() {
    return dischargingBlocked;
  }

  public Temperature getDischargingRestored() {
    return dischargingRestored;
  }

  public void setChargingBlocked(@NonNull Temperature chargingBlocked) {
    this.chargingBlocked = chargingBlocked;
  }

  public void setChargingRestored(@NonNull Temperature chargingRestored) {
    this.chargingRestored = chargingRestored;
  }

  public void setDischargingBlocked(@NonNull Temperature dischargingBlocked) {
    this.dischargingBlocked = dischargingBlocked;
  }

  public void setDischargingRestored(@NonNull Temperature dischargingRestored) {
    this.dischargingRestored = dischargingRestored;
  }

  // The names the hub server reads these limits by.
  public Temperature getLowChargeLimit() {
    // Returns the same object as getChargingBlocked, so a single setter call changes the value
    // seen under both names.
    return chargingBlocked;
  }

  public Temperature getLowChargeRelease() {
    return chargingRestored;
  }

  public Temperature getLowDischargeLimit() {
    return dischargingBlocked;
  }

  public Temperature getLowDischargeRelease() {
    return dischargingRestored;
  }
}
