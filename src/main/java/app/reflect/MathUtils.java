/*
 * Static helpers for numeric differences, rounding, lenient parsing and milli-unit formatting.
 * None of them keep state. The parse helpers never throw on bad text and return the caller's
 * default instead.
 */
package app.reflect;

public abstract class MathUtils {
    /**
     * Returns 0 when either argument is zero, so 0 and 7 give 0 rather than 7.
     */
    public static int absoluteDifference(int a, int b) {
        return b == 0 || a == 0
                ? 0
                : Math.abs(a - b);
    }

    public static int absoluteDifferenceStrict(int a, int b) {
        return b == 0 || a == 0
                ? 0
                : Math.abs(a - b);
    }

    /**
     * The remainder keeps the sign of value, so this rounds toward zero: 17 with divisor 5 gives
     * 15, and -17 gives -15. A zero divisor throws ArithmeticException.
     */
    public static int roundDownToMultiple(int value, int divisor) {
        return value - (value % divisor);
    }

    public static float parseFloatOrDefault(String value, float defaultValue) {
        if (value == null) {
            return defaultValue;
        }

        try {
            // Trims the text and accepts a decimal comma, so " 1,5" parses as 1.5.
            return Float.parseFloat(value.trim().replace(',', '.'));
        } catch (NumberFormatException exception) {
            return defaultValue;
        }
    }

    public static int parseIntOrDefault(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }

        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException exception) {
            return defaultValue;
        }
    }

    public static String formatMilliProduct(int first, int second) {
        // The product is formed in int arithmetic before the float division, so 1500 and 2000 give
        // "3000.0".
        return String.valueOf((first * second) / 1000f);
    }

    public static String formatMilli(int milli) {
        return String.valueOf(milli / 1000f);
    }

    public static Object castIfInstance(Object object, Class klass) {
        if (object == null) {
            return null;
        }

        if (klass.isAssignableFrom(object.getClass())) {
            return object;
        }
        return null;
    }

    public static int parseThousandths(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }

        try {
            // Scales by 1000 and rounds to the nearest int, so "1,234" gives 1234.
            return Math.round(Float.parseFloat(value.trim().replace(',', '.')) * 1000);
        } catch (NumberFormatException exception) {
            return defaultValue;
        }
    }
}
