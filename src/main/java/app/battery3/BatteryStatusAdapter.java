/*
 * Exposes a BatteryStatusData through the BatteryStatus interface by reading the data object on
 * every call rather than copying it, so later setter calls on that data show through. The
 * signal-set getters wrap the single stored strength with SignalAggregate.fromSignals, and
 * isHubConnected reports the data's valid flag.
 */
package app.battery3;

import component.ConnectionType;

import java.util.Collections;

import app.reflect.SignalAggregate;
import app.reflect.SignalStrength;

import app.voltmeter3.BatteryState;

final class BatteryStatusAdapter implements BatteryStatus {

    /**
     * Shared, not copied: setters called on this object after construction change what these
     * getters return.
     */
    private final BatteryStatusData data;

    BatteryStatusAdapter(BatteryStatusData batteryStatusData) {
        this.data = batteryStatusData;
    }

    @Override
    public long getTimeMillis() {
        return this.data.getTimeMillis();
    }

    @Override
    public ConnectionType getDataSourceType() {
        return this.data.getDataSourceType();
    }

    @Override
    public SignalStrength getSignalStrength() {
        return this.data.getSignalStrength();
    }

    @Override
    public SignalAggregate getSignalSet() {
        // Builds a new aggregate on every call from a one-element set holding the current
        // strength.
        return SignalAggregate.fromSignals(Collections.singleton(this.data.getSignalStrength()));
    }

    @Override
    public SignalStrength getHubSignalStrength() {
        return this.data.getHubSignalStrength();
    }

    @Override
    public SignalAggregate getHubSignalSet() {
        return SignalAggregate.fromSignals(Collections.singleton(this.data.getHubSignalStrength()));
    }

    @Override
    public int getLevel() {
        return this.data.getLevel();
    }

    @Override
    public int getPercentValue() {
        return this.data.getPercent();
    }

    @Override
    public boolean isHubConnected() {
        return this.data.isDataValid();
    }

    @Override
    public boolean isLowBattery() {
        // Over-charging and over-discharging always count as low. For the three ordinary states,
        // valid data is never low, and invalid data is low only below 10 percent: invalid with 9
        // gives true, with 10 gives false.
        switch (this.data.getChargingState()) {
            case StandBy:
            case Charging:
            case Discharging:
                if (this.data.isDataValid()) {
                    return false;
                }
                return this.data.getPercent() < 10;
            case OverCharging:
            case OverDischarging:
                return true;
            default:
                // Reached for any BatteryState constant not listed above.
                throw new IllegalStateException("Unexpected value: " + this.data.getChargingState());
        }
    }

    @Override
    public BatteryState getChargingState() {
        return this.data.getChargingState();
    }
}
