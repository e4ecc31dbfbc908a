/*
 * Exposes a DeviceRecord through DeviceState by reading the record on every call, so a view keeps
 * reflecting later changes made by events and timeouts. The record is shared with PresenceManager,
 * not copied.
 */
package presence;

import java.time.LocalDateTime;

import app.reflect.SignalAggregate;
import app.reflect.SignalStrength;
import component.ConnectionType;

import java.util.Collections;

final class DeviceStateView implements DeviceState {

    private final DeviceRecord deviceRecord;

    DeviceStateView(DeviceRecord deviceRecord) {
        this.deviceRecord = deviceRecord;
    }

    @Override
    public long getDuration() {
        return deviceRecord.getDuration();
    }

    @Override
    public ConnectionType getDataSourceType() {
        return deviceRecord.getDataSourceType();
    }

    @Override
    public SignalStrength getSignalStrength() {
        return deviceRecord.getSignalStrength();
    }

    @Override
    public SignalAggregate getConnectionState() {
        return SignalAggregate.fromSignals(Collections.singleton(deviceRecord.getSignalStrength()));
    }

    @Override
    public int getVoltage() {
        return deviceRecord.getVoltage();
    }

    @Override
    public boolean isLost() {
        return deviceRecord.isLost();
    }

    @Override
    public boolean isLowBattery() {
        return deviceRecord.isLowBattery();
    }

    @Override
    public LocalDateTime getLastUpdate() {
        return deviceRecord.getLastUpdate();
    }
}
