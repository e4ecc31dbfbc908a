/*
 * Read-only presence data for one sensor as returned by PresenceManager.getDevice: a live
 * DeviceStateView for known ids, EmptyDeviceState otherwise.
 */
package presence;

import java.time.LocalDateTime;

import app.reflect.SignalAggregate;
import app.reflect.SignalStrength;
import component.ConnectionType;

public interface DeviceState {
    long getDuration();

    ConnectionType getDataSourceType();

    SignalStrength getSignalStrength();

    SignalAggregate getConnectionState();

    int getVoltage();

    boolean isLost();

    boolean isLowBattery();

    LocalDateTime getLastUpdate();
}
