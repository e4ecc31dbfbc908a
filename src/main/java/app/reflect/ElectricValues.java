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

    /** The hub server's name for create. */
    public static ElectricValues of(int amperage, int voltage, int power) {
        return create(amperage, voltage, power);
    }

    /** The first reading of a message: the current. */
    public int getPrimary() {
        return amperage;
    }

    /** The second reading of a message: the voltage. */
    public int getSecondary() {
        return voltage;
    }

    /** The larger reading of an energy message, as the data collector writes it: the voltage. */
    public int getMaxValue() {
        return voltage;
    }

    /** The smaller reading of an energy message, as the data collector writes it: the current. */
    public int getMinValue() {
        return amperage;
    }

    /** The third reading of an energy message: the power. */
    public int getIndex() {
        return power;
    }
}
