package app.usecase;

import java.util.function.Function;

/**
 * Reads a response header's value as the bare number text that FetchDevicesUseCase parses.
 */
public final class HeaderValueMapper implements Function<String, String> {

    @Override
    public String apply(String value) {
        return value.trim();
    }
}
