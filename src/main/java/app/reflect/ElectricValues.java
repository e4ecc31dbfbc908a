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
}
