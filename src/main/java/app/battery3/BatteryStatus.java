package app.battery3;

import component.ConnectionType;

import app.reflect.SignalAggregate;
import app.reflect.SignalStrength;

import app.voltmeter3.BatteryState;

/**
 * Snapshot of charge state, level and percent plus main and hub signal.
 */
public interface BatteryStatus {
    BatteryState getChargingState();

    ConnectionType getDataSourceType();

    SignalAggregate getHubSignalSet();

    SignalStrength getHubSignalStrength();

    int getLevel();

    int getPercentValue();

    SignalAggregate getSignalSet();

    SignalStrength getSignalStrength();

    long getTimeMillis();

    boolean isHubConnected();

    boolean isLowBattery();

    /**
     * No level has been read: a status starts at level 0 (BatteryStatusData, EmptyBatteryStatus),
     * which no reading gives.
     */
    default boolean isLevelUnknown() {
        return getLevel() == 0;
    }

    /**
     * The hub server's name for the data source type.
     */
    default ConnectionType getConnectionType() {
        return getDataSourceType();
    }
}
