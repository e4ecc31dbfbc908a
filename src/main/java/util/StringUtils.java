package util;

/**
 * Null-safe string checks and clean-ups. A null string counts as empty and blank.
 */
public class StringUtils {

    protected StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(String value) {
        return isEmpty(value);
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * The value itself, or "" for null, so that a name is never null.
     */
    public static String nonEmpty(String value) {
        return nullToEmpty(value);
    }

    /**
     * The value without leading and trailing whitespace; null stays null.
     */
    public static String trim(String value) {
        return value == null ? null : value.trim();
    }

    /**
     * The value trimmed, or "" for null.
     */
    public static String normalize(String value) {
        return nullToEmpty(value).trim();
    }
}
