package charset;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The charset the app's bundled text resources (the help page among them) are written in.
 */
public final class TextCharsets {

    public static final Charset TEXT = StandardCharsets.UTF_8;

    private TextCharsets() {
    }
}
