package frame.codec;

import java.util.function.Function;

import text.TextCharsets;

/**
 * Encodes a text in {@link TextCharsets#DEFAULT}.
 */
final class StringToBytes implements Function<String, byte[]> {

    @Override
    public byte[] apply(String text) {
        return text.getBytes(TextCharsets.DEFAULT);
    }
}
