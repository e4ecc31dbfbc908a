package app.history;

import java.util.function.Function;

/**
 * Writes a stored reading as its token in a reading list.
 */
public final class ConnectivityUtils implements Function<Float, String> {

    @Override
    public String apply(Float kelvin) {
        return String.valueOf(kelvin);
    }
}
