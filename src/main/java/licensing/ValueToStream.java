package licensing;

import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Wraps the value of a present Optional in a stream of one element, for Optional.map.
 */
public final class ValueToStream implements Function {
    @Override
    public Object apply(Object value) {
        return Stream.of(value);
    }
}
