/*
 * Public entry point whose static methods each forward unchanged to the method of the same name in
 * the package-private RangesImpl. They cover max and min for int and long, clamping a long into
 * bounds, and building a descending progression.
 */
package ranges;

import kotlin.ranges.IntProgression;

public abstract class Ranges extends RangesImpl {
    public Ranges() {
    }

    public static int maxInt(int a, int b) {
        return RangesImpl.maxInt(a, b);
    }

    public static long maxLong(long a, long b) {
        return RangesImpl.maxLong(a, b);
    }

    public static int minInt(int a, int b) {
        return RangesImpl.minInt(a, b);
    }

    public static long minLong(long a, long b) {
        return RangesImpl.minLong(a, b);
    }

    public static long coerceIn(long value, long minimum, long maximum) {
        return RangesImpl.coerceIn(value, minimum, maximum);
    }

    public static IntProgression downTo(int start, int end) {
        return RangesImpl.downTo(start, end);
    }
}
