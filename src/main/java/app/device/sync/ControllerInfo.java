package app.device.sync;

import app.braromex.ChargeStage;
import app.reflect.SignalAggregate;
import app.reflect.SignalStrength;
import app.reflect.Temperature;
import component.ConnectionType;

import java.util.List;

/**
 * Snapshot for a SignalState or its empty default. Charging is a ChargeStage, and a failure list
 * is carried.
 */
public interface ControllerInfo extends StatusSnapshot {
    long getTimestamp();

    ConnectionType getDataSourceType();

    SignalStrength getSignalStrength();

    SignalAggregate getSignalStates();

    SignalStrength getHubSignalStrength();

    SignalAggregate getHubSignalStates();

    int getCurrentLevel();

    int getMaxLevel();

    ChargeStage getChargingState();

    int getMinLevel();

    List getFailures();

    Temperature getTemperature();

    // The names the hub server reads a boost controller's live status by (DeviceManager fills the
    // min level with the battery voltage, the max level with the panel voltage and the current
    // level with the charge current).

    default ConnectionType getConnectionType() {
        return getDataSourceType();
    }

    default SignalStrength getSignalLevel() {
        return getSignalStrength();
    }

    default int getBatteryVoltage() {
        return getMinLevel();
    }

    default int getPanelVoltage() {
        return getMaxLevel();
    }

    default int getChargeCurrent() {
        return getCurrentLevel();
    }

    default Temperature getControllerTemperature() {
        return getTemperature();
    }
}
