/*
 * Presents a single SourceReading through the StatsSource getters, mostly by forwarding each
 * getter to one reading accessor whose name often differs from the getter's. Four getters do more
 * than forward. The two signal states build a SignalAggregate from a one-element set,
 * getOptionalCode maps the -1 time remaining to an empty value, and isCharging combines the
 * full-charge flag with a charge state derived from capacity. Nothing is cached: each call goes
 * back to the reading.
 */
package app.battery4;

import app.device4.ServiceLevel;
import app.reflect.ChargeState;
import app.reflect.SignalAggregate;
import app.reflect.SignalStrength;
import app.reflect.Temperature;
import component.ConnectionType;

import java.util.OptionalInt;

import java.util.Collections;

final class StatsView implements StatsSource {
    /**
     * The only state; it is final, so a view stays bound to the reading it was built with.
     */
    private final SourceReading reading;

    StatsView(SourceReading sourceReading) {
        this.reading = sourceReading;
    }

    @Override // app.battery4.StatsSource
    public long getUptime() {
        return this.reading.getTimestamp();
    }

    @Override // app.battery4.StatsSource
    public ConnectionType getLinkKind() {
        return this.reading.getDataSourceType();
    }

    @Override // app.battery4.StatsSource
    public SignalStrength getPrimarySignal() {
        return this.reading.getSignalStrength();
    }

    /**
     * Wraps the single signal in a singleton set so SignalAggregate.fromSignals, which takes a
     * collection, can judge one reading.
     */
    @Override // app.battery4.StatsSource
    public SignalAggregate getPrimaryState() {
        return SignalAggregate.fromSignals(Collections.singleton(this.reading.getSignalStrength()));
    }

    @Override // app.battery4.StatsSource
    public SignalStrength getSecondarySignal() {
        return this.reading.getHubSignalStrength();
    }

    /**
     * Built like getPrimaryState, but from the hub signal strength.
     */
    @Override // app.battery4.StatsSource
    public SignalAggregate getSecondaryState() {
        return SignalAggregate.fromSignals(Collections.singleton(this.reading.getHubSignalStrength()));
    }

    /**
     * Through the StatsSource default getVoltage, this max-capacity value is what callers read as
     * voltage.
     */
    @Override // app.battery4.StatsSource
    public int getTemperature() {
        return this.reading.getMaxCapacity();
    }

    @Override // app.battery4.StatsSource
    public OptionalInt getOptionalCode() {
        int timeRemaining = this.reading.getTimeRemaining();
        // Only -1 means no value: -1 gives OptionalInt.empty() and 45 gives OptionalInt.of(45).
        // Other negative numbers pass through as values.
        return timeRemaining == -1 ? OptionalInt.empty() : OptionalInt.of(timeRemaining);
    }

    @Override // app.battery4.StatsSource
    public int getPeak() {
        return this.reading.getCapacity();
    }

    @Override // app.battery4.StatsSource
    public int getCount() {
        return this.reading.getVoltageLevel();
    }

    @Override // app.battery4.StatsSource
    public int getTotal() {
        return this.reading.getVoltage();
    }

    @Override // app.battery4.StatsSource
    public boolean isActive() {
        return this.reading.isOnline();
    }

    @Override // app.battery4.StatsSource
    public boolean isEnabled() {
        return this.reading.isOverheated();
    }

    @Override // app.battery4.StatsSource
    public int getLevel() {
        return this.reading.getChargeCounter();
    }

    @Override // app.battery4.StatsSource
    public ServiceLevel getMode() {
        return this.reading.getHealthState();
    }

    @Override // app.battery4.StatsSource
    public boolean isCharging() {
        // True only when the reading reports fully charged and the charge state that
        // ChargeState.fromCurrent derives from its capacity value is anything but Charging.
        return this.reading.isFullyCharged() && ChargeState.fromCurrent(this.reading.getCapacity()) != ChargeState.Charging;
    }

    @Override // app.battery4.StatsSource
    public ControlState getHealth() {
        return this.reading.getControlState();
    }

    @Override // app.battery4.StatsSource
    public int getCycleCount() {
        return this.reading.getEnergy();
    }

    @Override // app.battery4.StatsSource
    public int[] getHistory() {
        return this.reading.getBankVoltages();
    }

    @Override // app.battery4.StatsSource
    public Temperature getReading() {
        return this.reading.getTemperature();
    }

    @Override // app.battery4.StatsSource
    public int getErrors() {
        // Callers of the StatsSource default getCapacityRemaining receive this value, because that
        // default reads getErrors.
        return this.reading.getFullCharge();
    }
}
