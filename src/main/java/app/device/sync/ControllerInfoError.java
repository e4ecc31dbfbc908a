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

    // The names the hub server reads a Peldevik controller's live status by. The battery message
    // fills the current and max levels, the load message the voltage and the panel message the
    // min level (DeviceManager).

    default ConnectionType getConnectionType() {
        return getDataSourceType();
    }

    default SignalStrength getSignalLevel() {
        return getSignalStrength();
    }

    default boolean getLoadState() {
        return isCharging();
    }

    default int getBatteryVoltage() {
        return getCurrentLevel();
    }

    default Temperature getBatteryTemperature() {
        return getTemperature();
    }

    default int getLoadVoltage() {
        return getVoltage();
    }

    default int getLoadCurrent() {
        return getMaxLevel();
    }

    default int getPanelCurrent() {
        return getMinLevel();
    }
}
