package text;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The charset of the text that packets carry; PacketEncoder writes it as UTF-8.
 */
public final class Encodings {

    public static final Charset STRING_CHARSET = StandardCharsets.UTF_8;

    private Encodings() {
    }
}
