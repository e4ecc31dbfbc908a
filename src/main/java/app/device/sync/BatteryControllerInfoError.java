/*
 * Read-only view that presents one BatteryState as a ControllerInfoError snapshot. Every getter
 * reads through to the wrapped state at call time, and the two signal aggregates are rebuilt from
 * a one-element set on each call. accept routes visitors to visitBattery. StatusResolverImpl
 * creates this view when a BatteryState resolves.
 */
package app.device.sync;

import app.braromex.ControllerState;
import app.reflect.SignalAggregate;
import app.reflect.SignalStrength;
import app.reflect.Temperature;
import component.ConnectionType;

import java.util.Collections;

final class BatteryControllerInfoError implements ControllerInfoError {
    /**
     * The state is held by reference, not copied, so setter calls made on it after construction
     * show up in later reads.
     */
    private final BatteryState state;

    BatteryControllerInfoError(BatteryState aState) {
        this.state = aState;
    }

    @Override // app.device.sync.ControllerInfoError
    public long getTimestamp() {
        return this.state.getTimestamp();
    }

    @Override // app.device.sync.ControllerInfoError
    public ConnectionType getDataSourceType() {
        return this.state.getDataSourceType();
    }

    @Override // app.device.sync.ControllerInfoError
    public SignalStrength getSignalStrength() {
        return this.state.getSignalStrength();
    }

    @Override // app.device.sync.ControllerInfoError
    public SignalAggregate getSignalStates() {
        // Builds a new aggregate on every call, fed only by the device's own signal strength; the
        // hub aggregate below is built the same way from the hub strength.
        return SignalAggregate.fromSignals(Collections.singleton(this.state.getSignalStrength()));
    }

    @Override // app.device.sync.ControllerInfoError
    public SignalStrength getHubSignalStrength() {
        return this.state.getHubSignalStrength();
    }

    @Override // app.device.sync.ControllerInfoError
    public SignalAggregate getHubSignalStates() {
        return SignalAggregate.fromSignals(Collections.singleton(this.state.getHubSignalStrength()));
    }

    @Override // app.device.sync.ControllerInfoError
    public Temperature getTemperature() {
        return this.state.getTemperature();
    }

    @Override // app.device.sync.ControllerInfoError
    public int getCurrentLevel() {
        return this.state.getCurrentLevel();
    }

    @Override // app.device.sync.ControllerInfoError
    public int getMinLevel() {
        return this.state.getMinLevel();
    }

    @Override // app.device.sync.ControllerInfoError
    public int getMaxLevel() {
        return this.state.getMaxLevel();
    }

    @Override // app.device.sync.ControllerInfoError
    public boolean isCharging() {
        return this.state.isCharging();
    }

    @Override // app.device.sync.StatusSnapshot
    public void accept(SnapshotVisitor aSnapshotVisitor) {
        // Battery-side snapshots go to visitBattery, while controller snapshots use
        // visitController.
        aSnapshotVisitor.visitBattery(this);
    }

    @Override // app.device.sync.ControllerInfoError
    public ControllerState getBatteryChargingState() {
        // Returns the state's batteryChargingState; the state's separate chargingState field is
        // not read by this view.
        return this.state.getBatteryChargingState();
    }

    @Override // app.device.sync.ControllerInfoError
    public int getVoltage() {
        return this.state.getVoltage();
    }
}
