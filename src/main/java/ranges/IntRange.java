/*
 * Closed int range from start to endInclusive with step 1, built on IntProgression. A range is
 * empty when first exceeds last. Any two empty ranges are equal and both hash to -1, whatever
 * their bounds.
 */
package ranges;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.IntProgression;

public final class IntRange extends IntProgression {
    /**
     * Uses 1..0 so that first is greater than last, which makes the range empty.
     */
    private static final IntRange EMPTY = new IntRange(1, 0);
    public static final IntRange.Companion Companion = new IntRange.Companion(null);

    public final boolean equals(Object other) {
        if(other instanceof IntRange) {
            if(!this.isEmpty() || !((IntRange)other).isEmpty()) {
                if(this.getFirst() != ((IntRange)other).getFirst() || this.getLast() != ((IntRange)other).getLast()) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    public final int hashCode() {
        // For example, 2..5 hashes to 2 * 31 + 5 = 67.
        return this.isEmpty()?-1:this.getFirst() * 31 + this.getLast();
    }

    public final boolean isEmpty() {
        return this.getFirst() > this.getLast();
    }

    public final boolean contains(int value) {
        return this.getFirst() <= value && value <= this.getLast();
    }

    public final String toString() {
        return this.getFirst() + ".." + this.getLast();
    }

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
