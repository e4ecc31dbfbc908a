/*
 * Mutable holder for one battery reading: time, data source, phone and hub signal strengths, step
 * level, percent, charging state and a validity flag. The constructor seeds no-reading defaults
 * (NoSignal for both strengths, Unknown source, StandBy, level and percent 0), and the
 * object-typed setters reject null with NullPointerException, so the object getters never return
 * null. The numeric and boolean setters accept any value unchecked.
 */
package app.battery3;

import component.ConnectionType;

import app.reflect.SignalStrength;

import app.voltmeter3.BatteryState;

final class BatteryStatusData {

    private long timeMillis;

    private ConnectionType dataSourceType;

    private SignalStrength signalStrength;

    private SignalStrength hubSignalStrength;

    private int level;

    private int percent;

    private BatteryState chargingState;

    /**
     * False until setDataValid(true); BatteryStatusAdapter reports it as the hub connection and
     * uses it to rule out a low-battery result.
     */
    private boolean dataValid;

    BatteryStatusData() {
        // One NoSignal value seeds both the phone and hub strengths.
        SignalStrength signalStrength = SignalStrength.NoSignal;
        this.signalStrength = signalStrength;
        this.percent = 0;
        this.chargingState = BatteryState.StandBy;
        // Level 0 is what BatteryStatus.isLevelUnknown reads as no reading yet.
        this.level = 0;
        this.dataSourceType = ConnectionType.Unknown;
        this.hubSignalStrength = signalStrength;
    }

    public BatteryState getChargingState() {
        return this.chargingState;
    }

    public long getTimeMillis() {
        return this.timeMillis;
    }

    public ConnectionType getDataSourceType() {
        return this.dataSourceType;
    }

    public SignalStrength getHubSignalStrength() {
        return this.hubSignalStrength;
    }

    public SignalStrength getSignalStrength() {
        return this.signalStrength;
    }

    public int getPercent() {
        return this.percent;
    }

    public int getLevel() {
        return this.level;
    }

    public boolean isDataValid() {
        return this.dataValid;
    }

    public void setChargingState(BatteryState batteryState) {
        if (batteryState == null) {
            throw new NullPointerException("batteryChargingState is marked non-null but is null");
        }
        this.chargingState = batteryState;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setDataSourceType(ConnectionType connectionType) {
        if (connectionType == null) {
            throw new NullPointerException("dataSourceType is marked non-null but is null");
        }
        this.dataSourceType = connectionType;
    }

    public void setHubSignalStrength(SignalStrength signalStrength) {
        if (signalStrength == null) {
            throw new NullPointerException("hubSignalStrength is marked non-null but is null");
        }
        this.hubSignalStrength = signalStrength;
    }

    public void setSignalStrength(SignalStrength signalStrength) {
        if (signalStrength == null) {
            throw new NullPointerException("signalStrength is marked non-null but is null");
        }
        this.signalStrength = signalStrength;
    }

    public void setPercent(int percent) {
        // Not range-checked; BatteryStatusAdapter compares it against 10 for the low-battery test.
        this.percent = percent;
    }

    public void setDataValid(boolean dataValid) {
        this.dataValid = dataValid;
    }

    public void setLevel(int level) {
        // Not range-checked; 0 marks an unknown level.
        this.level = level;
    }
}
