/*
 * Read-only ControllerInfo view over one SignalState, created by StatusResolverImpl when a
 * SignalState resolves. Getters read the wrapped state at call time, and the signal aggregates are
 * rebuilt from a one-element set on each call. accept sends visitors to visitController.
 */
package app.device.sync;

import app.reflect.SignalAggregate;
import app.reflect.SignalStrength;
import app.reflect.Temperature;
import app.braromex.ChargeStage;
import component.ConnectionType;

import java.util.Collections;
import java.util.List;

final class SignalControllerInfo implements ControllerInfo {
    /**
     * This is the same object the resolver received, so later setter calls on it change what this
     * view returns.
     */
    private final SignalState state;

    SignalControllerInfo(SignalState aState) {
        this.state = aState;
    }

    @Override // app.device.sync.ControllerInfo
    public long getTimestamp() {
        return this.state.getTimestamp();
    }

    @Override // app.device.sync.ControllerInfo
    public ConnectionType getDataSourceType() {
        return this.state.getDataSourceType();
    }

    @Override // app.device.sync.ControllerInfo
    public SignalStrength getSignalStrength() {
        return this.state.getSignalStrength();
    }

    @Override // app.device.sync.ControllerInfo
    public SignalAggregate getSignalStates() {
        // Only the device's own strength feeds this aggregate; the hub aggregate below is built
        // the same way from the hub strength.
        return SignalAggregate.fromSignals(Collections.singleton(this.state.getSignalStrength()));
    }

    @Override // app.device.sync.ControllerInfo
    public SignalStrength getHubSignalStrength() {
        return this.state.getHubSignalStrength();
    }

    @Override // app.device.sync.ControllerInfo
    public SignalAggregate getHubSignalStates() {
        return SignalAggregate.fromSignals(Collections.singleton(this.state.getHubSignalStrength()));
    }

    @Override // app.device.sync.ControllerInfo
    public int getCurrentLevel() {
        return this.state.getCurrentLevel();
    }

    @Override // app.device.sync.ControllerInfo
    public int getMaxLevel() {
        return this.state.getMaxLevel();
    }

    @Override // app.device.sync.ControllerInfo
    public ChargeStage getChargingState() {
        // Returns a ChargeStage, unlike the ControllerState values used on the battery side.
        return this.state.getChargingState();
    }

    @Override // app.device.sync.ControllerInfo
    public int getMinLevel() {
        return this.state.getMinLevel();
    }

    @Override // app.device.sync.ControllerInfo
    public List getFailures() {
        // Returns the state's own list, so changes made through it also alter the state.
        return this.state.getFailures();
    }

    @Override // app.device.sync.ControllerInfo
    public Temperature getTemperature() {
        return this.state.getTemperature();
    }

    @Override // app.device.sync.StatusSnapshot
    public void accept(SnapshotVisitor aSnapshotVisitor) {
        aSnapshotVisitor.visitController(this);
    }
}
