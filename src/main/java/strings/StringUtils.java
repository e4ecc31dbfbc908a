package strings;

/**
 * The string checks under the name some screens import; they are util.StringUtils's.
 */
public final class StringUtils extends util.StringUtils {

    private StringUtils() {
    }
}
