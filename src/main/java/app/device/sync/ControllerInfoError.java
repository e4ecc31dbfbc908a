package app.device.sync;

import app.braromex.ControllerState;
import app.reflect.SignalAggregate;
import app.reflect.SignalStrength;
import app.reflect.Temperature;
import component.ConnectionType;

/**
 * Snapshot for a BatteryState or its empty default. Charging is a boolean plus a ControllerState,
 * and voltage is included.
 */
public interface ControllerInfoError extends StatusSnapshot {
    long getTimestamp();

    ConnectionType getDataSourceType();

    SignalStrength getSignalStrength();

    SignalAggregate getSignalStates();

    SignalStrength getHubSignalStrength();

    SignalAggregate getHubSignalStates();

    Temperature getTemperature();

    int getCurrentLevel();

    int getMinLevel();

    int getMaxLevel();

    boolean isCharging();

    ControllerState getBatteryChargingState();

    int getVoltage();
}
