/*
 * Static helpers for picking the larger or smaller of two numbers, clamping a long, and building a
 * descending int progression.
 */
package ranges;

import kotlin.ranges.IntProgression;

abstract class RangesImpl extends RangeBase {
    public static int maxInt(int a, int b) {
        return a < b ? b : a;
    }

    public static long maxLong(long a, long b) {
        return a < b ? b : a;
    }

    public static int minInt(int a, int b) {
        return a > b ? b : a;
    }

    public static long minLong(long a, long b) {
        return a > b ? b : a;
    }

    public static long coerceIn(long value, long minimum, long maximum) {
        // Bounds given in reverse order throw. Otherwise, for example, coerceIn(12, 0, 10) returns
        // 10 and coerceIn(-3, 0, 10) returns 0.
        if(minimum > maximum) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + '.');
        } else if(value < minimum) {
            return minimum;
        } else {
            return value > maximum?maximum:value;
        }
    }

    // Descending progression from start to end with step -1.
    public static IntProgression downTo(int start, int end) {
        return IntProgression.Companion.fromClosedRange(start, end, -1);
    }
}
