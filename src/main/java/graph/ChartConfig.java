package graph;

import java.time.temporal.ChronoUnit;

/**
 * How a boost statistics chart shows its bars: the time unit of one bar, the smallest and largest
 * number of bars visible at once, and how many bars the first render fits in.
 */
public final class ChartConfig {
    public final ChronoUnit timeUnit;
    public final int minVisibleRange;
    public final int maxVisibleRange;
    public final int initialVisibleRange;

    private ChartConfig(ChronoUnit timeUnit, int minVisibleRange, int maxVisibleRange, int initialVisibleRange) {
        this.timeUnit = timeUnit;
        this.minVisibleRange = minVisibleRange;
        this.maxVisibleRange = maxVisibleRange;
        this.initialVisibleRange = initialVisibleRange;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private ChronoUnit timeUnit = ChronoUnit.DAYS;
        private int minVisibleRange;
        private int maxVisibleRange;
        private int initialVisibleRange = 1;

        public Builder timeUnit(ChronoUnit timeUnit) {
            this.timeUnit = timeUnit;
            return this;
        }

        public Builder minVisibleRange(int minVisibleRange) {
            this.minVisibleRange = minVisibleRange;
            return this;
        }

        public Builder maxVisibleRange(int maxVisibleRange) {
            this.maxVisibleRange = maxVisibleRange;
            return this;
        }

        public Builder initialVisibleRange(int initialVisibleRange) {
            this.initialVisibleRange = initialVisibleRange;
            return this;
        }

        public ChartConfig build() {
            return new ChartConfig(timeUnit, minVisibleRange, maxVisibleRange, initialVisibleRange);
        }
    }
}
