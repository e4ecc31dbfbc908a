package streams;

import java.io.IOException;
import java.io.Reader;

/**
 * Reading whole character streams.
 */
public final class ReaderUtils {

    private ReaderUtils() {
    }

    /**
     * Reads the reader to its end and returns everything it gave; the reader is not closed.
     */
    public static String readFully(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        int count;
        while ((count = reader.read(buffer)) != -1) {
            text.append(buffer, 0, count);
        }
        return text.toString();
    }
}
