/*
 * Mutable presence data for one sensor, kept in PresenceManager's deviceStates map and changed in
 * place by event handling, timeouts and the fallback listeners. A new record reads as Unknown
 * source, NoSignal, no last update, zero numbers and not lost, the same values EmptyDeviceState
 * reports. Only the source type and signal strength setters reject null.
 */
package presence;

import java.time.LocalDateTime;

import app.reflect.SignalStrength;
import component.ConnectionType;

final class DeviceRecord {
    /**
     * Holds the timestamp of the latest applied event, not a length of time; isBluetoothStrong
     * compares incoming timestamps against it.
     */
    private long duration;
    private ConnectionType dataSourceType = ConnectionType.Unknown;
    /**
     * Set when a lost timeout fires; cleared by a changed usable signal or by disconnect.
     */
    private boolean lost;
    private int voltage;
    private LocalDateTime lastUpdate;
    private SignalStrength signalStrength = SignalStrength.NoSignal;
    /**
     * Written together with voltage: true below 2700 millivolts.
     */
    private boolean lowBattery;

    public long getDuration() {
        return duration;
    }

    public ConnectionType getDataSourceType() {
        return dataSourceType;
    }

    public LocalDateTime getLastUpdate() {
        return lastUpdate;
    }

    public SignalStrength getSignalStrength() {
        return signalStrength;
    }

    public int getVoltage() {
        return voltage;
    }

    public boolean isLost() {
        return lost;
    }

    public boolean isLowBattery() {
        return lowBattery;
    }

    public void setLost(boolean lost) {
        this.lost = lost;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDataSourceType(ConnectionType dataSourceType) {
        if (dataSourceType == null) {
            throw new NullPointerException("dataSourceType is marked non-null but is null");
        }
        this.dataSourceType = dataSourceType;
    }

    public void setLastUpdate(LocalDateTime lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setSignalStrength(SignalStrength signalStrength) {
        if (signalStrength == null) {
            throw new NullPointerException("signalStrength is marked non-null but is null");
        }
        this.signalStrength = signalStrength;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public void setLowBattery(boolean lowBattery) {
        this.lowBattery = lowBattery;
    }
}
