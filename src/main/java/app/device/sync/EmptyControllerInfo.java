/*
 * Fixed placeholder ControllerInfo used when no controller reading exists. Every getter returns a
 * constant default: zero levels, an Unknown source, NoSignal strengths, Establishing aggregates
 * and NoCharge. accept sends visitors to visitController, as a real controller snapshot does.
 */
package app.device.sync;

import app.braromex.ChargeStage;
import app.reflect.SignalAggregate;
import app.reflect.SignalStrength;
import app.reflect.Temperature;
import component.ConnectionType;
import com.google.common.collect.Lists;

import java.util.List;

final class EmptyControllerInfo implements ControllerInfo {
    EmptyControllerInfo() {
    }

    @Override // app.device.sync.ControllerInfo
    public long getTimestamp() {
        return 0L;
    }

    @Override // app.device.sync.ControllerInfo
    public ConnectionType getDataSourceType() {
        return ConnectionType.Unknown;
    }

    @Override // app.device.sync.ControllerInfo
    public SignalStrength getSignalStrength() {
        return SignalStrength.NoSignal;
    }

    @Override // app.device.sync.ControllerInfo
    public SignalAggregate getSignalStates() {
        // Returns Establishing directly instead of deriving an aggregate from the NoSignal
        // strength through fromSignals.
        return SignalAggregate.Establishing;
    }

    @Override // app.device.sync.ControllerInfo
    public SignalStrength getHubSignalStrength() {
        return SignalStrength.NoSignal;
    }

    @Override // app.device.sync.ControllerInfo
    public SignalAggregate getHubSignalStates() {
        return SignalAggregate.Establishing;
    }

    @Override // app.device.sync.ControllerInfo
    public int getCurrentLevel() {
        return 0;
    }

    @Override // app.device.sync.ControllerInfo
    public int getMaxLevel() {
        return 0;
    }

    @Override // app.device.sync.ControllerInfo
    public ChargeStage getChargingState() {
        return ChargeStage.NoCharge;
    }

    @Override // app.device.sync.ControllerInfo
    public int getMinLevel() {
        return 0;
    }

    @Override // app.device.sync.ControllerInfo
    public List getFailures() {
        // Returns a fresh empty list on each call, so a caller that adds to it does not change
        // what later calls return.
        return Lists.newArrayList();
    }

    @Override // app.device.sync.ControllerInfo
    public Temperature getTemperature() {
        // Reports 0 °C, which differs from the ABSOLUTE_ZERO default of a fresh SignalState.
        return Temperature.fromCelsius(0.0f);
    }

    @Override // app.device.sync.StatusSnapshot
    public void accept(SnapshotVisitor aSnapshotVisitor) {
        aSnapshotVisitor.visitController(this);
    }
}
