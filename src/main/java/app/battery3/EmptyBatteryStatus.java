/*
 * Placeholder BatteryStatus for when no reading exists. Every getter returns a fixed value:
 * Unknown source, no signal, level and percent 0, StandBy, not hub-connected and not low. Level 0
 * makes the inherited isLevelUnknown return true.
 */
package app.battery3;

import component.ConnectionType;

import app.reflect.SignalAggregate;
import app.reflect.SignalStrength;

import app.voltmeter3.BatteryState;

final class EmptyBatteryStatus implements BatteryStatus {
    @Override
    public long getTimeMillis() {
        return 0L;
    }

    @Override
    public ConnectionType getDataSourceType() {
        return ConnectionType.Unknown;
    }

    @Override
    public SignalStrength getSignalStrength() {
        return SignalStrength.NoSignal;
    }

    @Override
    public SignalAggregate getSignalSet() {
        // Returns Establishing directly, whereas BatteryStatusAdapter builds its aggregate from a
        // stored strength.
        return SignalAggregate.Establishing;
    }

    @Override
    public SignalStrength getHubSignalStrength() {
        return SignalStrength.NoSignal;
    }

    @Override
    public SignalAggregate getHubSignalSet() {
        return SignalAggregate.Establishing;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public int getPercentValue() {
        return 0;
    }

    @Override
    public boolean isHubConnected() {
        return false;
    }

    @Override
    public boolean isLowBattery() {
        return false;
    }

    @Override
    public BatteryState getChargingState() {
        return BatteryState.StandBy;
    }
}
