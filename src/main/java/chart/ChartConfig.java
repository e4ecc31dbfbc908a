package chart;

import java.time.temporal.ChronoUnit;

/**
 * How a statistics chart buckets and shows its values: the time unit of one bar, the number of
 * x axis labels, the number of y axis grid lines and the most bars visible at once. The builder
 * also takes the last three as first, second and third, in that order. The energy statistics
 * screens read unit, the fewest and most bars visible and the divisor of the first zoom directly.
 */
public final class ChartConfig {
    public final ChronoUnit unit;
    private final int labelCount;
    private final int gridLineCount;
    private final int maxVisibleRange;
    public final float minVisible;
    public final float maxVisible;
    public final float divisor;

    private ChartConfig(ChronoUnit unit, int labelCount, int gridLineCount, int maxVisibleRange,
            float minVisible, float divisor) {
        this.unit = unit;
        this.labelCount = labelCount;
        this.gridLineCount = gridLineCount;
        this.maxVisibleRange = maxVisibleRange;
        this.minVisible = minVisible;
        this.maxVisible = maxVisibleRange;
        this.divisor = divisor;
    }

    public static Builder builder() {
        return new Builder();
    }

    public ChronoUnit getUnit() {
        return unit;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public int getGridLineCount() {
        return gridLineCount;
    }

    public int getMaxVisibleRange() {
        return maxVisibleRange;
    }

    public static final class Builder {
        private ChronoUnit unit = ChronoUnit.DAYS;
        private int labelCount;
        private int gridLineCount;
        private int maxVisibleRange;
        private float minVisible;
        private float divisor = 1f;

        public Builder unit(ChronoUnit unit) {
            this.unit = unit;
            return this;
        }

        public Builder labelCount(int labelCount) {
            this.labelCount = labelCount;
            return this;
        }

        public Builder gridLineCount(int gridLineCount) {
            this.gridLineCount = gridLineCount;
            return this;
        }

        public Builder maxVisibleRange(int maxVisibleRange) {
            this.maxVisibleRange = maxVisibleRange;
            return this;
        }

        public Builder first(long labelCount) {
            return labelCount((int) labelCount);
        }

        public Builder second(long gridLineCount) {
            return gridLineCount((int) gridLineCount);
        }

        public Builder third(long maxVisibleRange) {
            return maxVisibleRange((int) maxVisibleRange);
        }

        public Builder minVisible(long minVisible) {
            this.minVisible = minVisible;
            return this;
        }

        public Builder maxVisible(long maxVisible) {
            return maxVisibleRange((int) maxVisible);
        }

        /**
         * The number of bars the first render fits in.
         */
        public Builder divisor(long divisor) {
            this.divisor = divisor;
            return this;
        }

        public ChartConfig build() {
            return new ChartConfig(unit, labelCount, gridLineCount, maxVisibleRange, minVisible, divisor);
        }
    }
}
