package licensing;

import java.util.Optional;
import java.util.function.Function;

/**
 * Turns an Optional into a stream of its value, or an empty stream, for Stream.flatMap.
 */
public final class OptionalFlattener implements Function {
    @Override
    public Object apply(Object optional) {
        return LicenseManager.flattenOptional((Optional) optional);
    }
}
