package app.reflect;

import lombok.Value;
import lombok.experimental.Accessors;

/**
 * Immutable value built with create(), with fluent accessors such as amperage().
 */
@Value(staticConstructor = "create")
@Accessors(fluent = true)
public class ElectricValues {
    int amperage;
    int voltage;
    int power;

    /** The first reading of a message: the current. */
    public int getPrimary() {
        return amperage;
    }

    /** The second reading of a message: the voltage. */
    public int getSecondary() {
        return voltage;
    }
}
