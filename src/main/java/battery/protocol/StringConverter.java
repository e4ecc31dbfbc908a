package battery.protocol;

import java.util.function.Function;

/**
 * Decodes a cell reply's payload: the little-endian word, the cell voltage in millivolts.
 * Short or non-hex text throws, and the notifier then rejects the reply.
 */
final class StringConverter implements Function<String, Integer> {

    @Override
    public Integer apply(String hex) {
        return BatteryDevice.decodeWord(hex);
    }
}
