/*
 * Answers for ids that have no record in PresenceManager, so getDevice never returns null. Each
 * value matches a fresh DeviceRecord except the connection state, which is fixed at Establishing
 * rather than derived from NoSignal, and lastUpdate is null.
 */
package presence;

import java.time.LocalDateTime;

import app.reflect.SignalAggregate;
import app.reflect.SignalStrength;
import component.ConnectionType;

final class EmptyDeviceState implements DeviceState {
    @Override
    public long getDuration() {
        return 0;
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
    public SignalAggregate getConnectionState() {
        return SignalAggregate.Establishing;
    }

    @Override
    public int getVoltage() {
        return 0;
    }

    @Override
    public boolean isLost() {
        return false;
    }

    @Override
    public boolean isLowBattery() {
        return false;
    }

    @Override
    public LocalDateTime getLastUpdate() {
        return null;
    }
}
