/*
 * Fixed placeholder ControllerInfoError used when no battery reading exists. Each getter returns a
 * constant: zeros for levels and voltage, false for charging, StandBy, an Unknown source and
 * NoSignal strengths. accept dispatches to visitBattery, as BatteryControllerInfoError does.
 */
package app.device.sync;

import app.braromex.ControllerState;
import app.reflect.SignalAggregate;
import app.reflect.SignalStrength;
import app.reflect.Temperature;
import component.ConnectionType;

final class EmptyControllerInfoError implements ControllerInfoError {
    EmptyControllerInfoError() {
    }

    @Override // app.device.sync.ControllerInfoError
    public long getTimestamp() {
        return 0L;
    }

    @Override // app.device.sync.ControllerInfoError
    public ConnectionType getDataSourceType() {
        return ConnectionType.Unknown;
    }

    @Override // app.device.sync.ControllerInfoError
    public SignalStrength getSignalStrength() {
        return SignalStrength.NoSignal;
    }

    @Override // app.device.sync.ControllerInfoError
    public SignalAggregate getSignalStates() {
        // Returns a constant Establishing aggregate, not one computed from the NoSignal strength.
        return SignalAggregate.Establishing;
    }

    @Override // app.device.sync.ControllerInfoError
    public SignalStrength getHubSignalStrength() {
        return SignalStrength.NoSignal;
    }

    @Override // app.device.sync.ControllerInfoError
    public SignalAggregate getHubSignalStates() {
        return SignalAggregate.Establishing;
    }

    @Override // app.device.sync.ControllerInfoError
    public Temperature getTemperature() {
        // Reports 0 °C, while a fresh BatteryState starts at ABSOLUTE_ZERO, so an empty snapshot
        // and an unset reading report different temperatures.
        return Temperature.fromCelsius(0.0f);
    }

    @Override // app.device.sync.ControllerInfoError
    public int getCurrentLevel() {
        return 0;
    }

    @Override // app.device.sync.ControllerInfoError
    public int getMinLevel() {
        return 0;
    }

    @Override // app.device.sync.ControllerInfoError
    public int getMaxLevel() {
        return 0;
    }

    @Override // app.device.sync.ControllerInfoError
    public boolean isCharging() {
        // Matches BatteryState's default of false, so the interface's getLoadState also reports
        // false.
        return false;
    }

    @Override // app.device.sync.StatusSnapshot
    public void accept(SnapshotVisitor aSnapshotVisitor) {
        aSnapshotVisitor.visitBattery(this);
    }

    @Override // app.device.sync.ControllerInfoError
    public ControllerState getBatteryChargingState() {
        // Matches the StandBy default that BatteryState starts with.
        return ControllerState.StandBy;
    }

    @Override // app.device.sync.ControllerInfoError
    public int getVoltage() {
        return 0;
    }
}
