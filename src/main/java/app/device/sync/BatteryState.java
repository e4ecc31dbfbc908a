/*
 * Mutable battery reading that adds levels, voltage, a charging flag, two ControllerState values
 * and a temperature to the shared device fields. Setters fill it in. resolve hands it to a
 * StatusResolver, which wraps it in a BatteryControllerInfoError, and accept routes it to a
 * StateVisitor's visitBattery. The int fields start at 0 and charging starts at false until they
 * are set.
 */
package app.device.sync;

import app.braromex.ControllerState;
import app.reflect.Temperature;

final class BatteryState extends DeviceState {
    /**
     * Starts as StandBy and stays non-null, because its setter rejects null.
     */
    private ControllerState batteryChargingState;
    private int currentLevel;
    private int maxLevel;
    private int minLevel;
    private int voltage;
    private boolean charging;
    /**
     * Kept apart from batteryChargingState; both start as StandBy and change only through their
     * own setters.
     */
    private ControllerState chargingState;

    /**
     * Defaults to ABSOLUTE_ZERO, so a reading that never set a temperature still returns a
     * non-null value.
     */
    private Temperature temperature;

    BatteryState() {
        this.batteryChargingState = ControllerState.StandBy;
        this.temperature = Temperature.ABSOLUTE_ZERO;
        this.chargingState = ControllerState.StandBy;
    }

    @Override // app.device.sync.DeviceState
    public void accept(StateVisitor aVisitor) {
        // Double dispatch: the visitor learns the concrete type without a cast.
        aVisitor.visitBattery(this);
    }

    @Override // app.device.sync.DeviceState
    public void resolve(StatusResolver aResolver) {
        // A null resolver fails here with a NullPointerException before any callback runs.
        if (aResolver == null) {
            throw new NullPointerException("aResolver is marked non-null but is null");
        }
        aResolver.onBatteryState(this);
    }

    public int getCurrentLevel() {
        return this.currentLevel;
    }

    public ControllerState getBatteryChargingState() {
        return this.batteryChargingState;
    }

    public Temperature getTemperature() {
        return this.temperature;
    }

    public int getMaxLevel() {
        return this.maxLevel;
    }

    public int getVoltage() {
        return this.voltage;
    }

    public ControllerState getChargingState() {
        return this.chargingState;
    }

    public int getMinLevel() {
        return this.minLevel;
    }

    public boolean isCharging() {
        return this.charging;
    }

    public void setCurrentLevel(int aCurrentLevel) {
        this.currentLevel = aCurrentLevel;
    }

    public void setBatteryChargingState(ControllerState aBatteryChargingState) {
        if (aBatteryChargingState == null) {
            throw new NullPointerException("batteryChargingState is marked non-null but is null");
        }
        this.batteryChargingState = aBatteryChargingState;
    }

    public void setTemperature(Temperature aBatteryTemperature) {
        if (aBatteryTemperature == null) {
            throw new NullPointerException("batteryTemperature is marked non-null but is null");
        }
        this.temperature = aBatteryTemperature;
    }

    public void setMaxLevel(int aMaxLevel) {
        this.maxLevel = aMaxLevel;
    }

    public void setVoltage(int aVoltage) {
        this.voltage = aVoltage;
    }

    public void setCharging(boolean aCharging) {
        this.charging = aCharging;
    }

    public void setChargingState(ControllerState aChargingState) {
        this.chargingState = aChargingState;
    }

    public void setMinLevel(int aMinLevel) {
        this.minLevel = aMinLevel;
    }
}
