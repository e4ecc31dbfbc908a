/*
 * Supplies a StatsSource whose every getter returns a fixed placeholder. Numbers and uptime are
 * zero and flags are false. Link kind and health are Unknown, both signal pairs are NoSignal and
 * Establishing, and mode is Normal. The optional code is empty, the history is an empty array and
 * the temperature is 0 °C. It holds no state, so answers never depend on earlier calls or their
 * order.
 */
package app.battery4;

import app.device4.ServiceLevel;
import app.reflect.SignalAggregate;
import app.reflect.SignalStrength;
import app.reflect.Temperature;
import component.ConnectionType;

import java.util.OptionalInt;

/**
 * The StatsSource default methods route through these getters. So getVoltage, getAmperage,
 * getCapacityRemaining and the other aliases also yield the zeros, false values and empties below.
 */
final class EmptyStats implements StatsSource {
    EmptyStats() {
    }

    @Override // app.battery4.StatsSource
    public long getUptime() {
        return 0L;
    }

    @Override // app.battery4.StatsSource
    public ConnectionType getLinkKind() {
        return ConnectionType.Unknown;
    }

    @Override // app.battery4.StatsSource
    public SignalStrength getPrimarySignal() {
        return SignalStrength.NoSignal;
    }

    @Override // app.battery4.StatsSource
    public SignalAggregate getPrimaryState() {
        return SignalAggregate.Establishing;
    }

    @Override // app.battery4.StatsSource
    public SignalStrength getSecondarySignal() {
        return SignalStrength.NoSignal;
    }

    @Override // app.battery4.StatsSource
    public SignalAggregate getSecondaryState() {
        return SignalAggregate.Establishing;
    }

    @Override // app.battery4.StatsSource
    public int getTemperature() {
        return 0;
    }

    /**
     * Empty rather than 0, so getStateOfCharge reports that no value exists instead of a zero
     * reading.
     */
    @Override // app.battery4.StatsSource
    public OptionalInt getOptionalCode() {
        return OptionalInt.empty();
    }

    @Override // app.battery4.StatsSource
    public int getPeak() {
        return 0;
    }

    @Override // app.battery4.StatsSource
    public int getCount() {
        return 0;
    }

    @Override // app.battery4.StatsSource
    public int getTotal() {
        return 0;
    }

    @Override // app.battery4.StatsSource
    public boolean isActive() {
        return false;
    }

    @Override // app.battery4.StatsSource
    public boolean isEnabled() {
        return false;
    }

    @Override // app.battery4.StatsSource
    public int getLevel() {
        return 0;
    }

    @Override // app.battery4.StatsSource
    public ServiceLevel getMode() {
        return ServiceLevel.Normal;
    }

    @Override // app.battery4.StatsSource
    public boolean isCharging() {
        return false;
    }

    @Override // app.battery4.StatsSource
    public ControlState getHealth() {
        return ControlState.Unknown;
    }

    @Override // app.battery4.StatsSource
    public int getCycleCount() {
        return 0;
    }

    /**
     * Allocates a new zero-length array on each call, so getBankVoltages never returns null and
     * never hands one array to two callers.
     */
    @Override // app.battery4.StatsSource
    public int[] getHistory() {
        return new int[0];
    }

    /**
     * A Temperature built at 0 °C on each call, not an absent value.
     */
    @Override // app.battery4.StatsSource
    public Temperature getReading() {
        return Temperature.fromCelsius(0.0f);
    }

    @Override // app.battery4.StatsSource
    public int getErrors() {
        return 0;
    }
}
