package app.battery4;

import app.device4.ServiceLevel;
import app.reflect.SignalAggregate;
import app.reflect.SignalStrength;
import app.reflect.Temperature;
import component.ConnectionType;

import java.util.OptionalInt;

/**
 * Read-only battery statistics. Implementations cover a single reading, empty defaults, and
 * aggregates over several sources.
 */
public interface StatsSource {
    long getUptime();

    ConnectionType getLinkKind();

    SignalStrength getPrimarySignal();

    SignalAggregate getPrimaryState();

    SignalStrength getSecondarySignal();

    SignalAggregate getSecondaryState();

    int getTemperature();

    OptionalInt getOptionalCode();

    int getPeak();

    int getCount();

    int getTotal();

    boolean isActive();

    boolean isEnabled();

    int getLevel();

    ServiceLevel getMode();

    boolean isCharging();

    ControlState getHealth();

    int getCycleCount();

    int[] getHistory();

    Temperature getReading();

    int getErrors();
}
