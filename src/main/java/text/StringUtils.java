package text;

/**
 * The string checks under the name some callers import; they are util.StringUtils's.
 */
public final class StringUtils extends util.StringUtils {

    private StringUtils() {
    }
}
