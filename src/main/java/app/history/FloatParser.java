package app.history;

import java.util.function.Function;

/**
 * Parses one token of a stored reading list as a float. Text that is no number throws
 * NumberFormatException.
 */
public final class FloatParser implements Function<String, Float> {

    @Override
    public Float apply(String token) {
        return Float.valueOf(token);
    }
}
