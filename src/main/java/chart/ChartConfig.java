package chart;

import java.time.temporal.ChronoUnit;

/**
 * How a statistics chart buckets and shows its values: the time unit of one bar, the number of
 * x axis labels, the number of y axis grid lines and the most bars visible at once. The builder
 * also takes the last three as first, second and third, in that order.
 */
public final class ChartConfig {
    private final ChronoUnit unit;
    private final int labelCount;
    private final int gridLineCount;
    private final int maxVisibleRange;

    private ChartConfig(ChronoUnit unit, int labelCount, int gridLineCount, int maxVisibleRange) {
        this.unit = unit;
        this.labelCount = labelCount;
        this.gridLineCount = gridLineCount;
        this.maxVisibleRange = maxVisibleRange;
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

        public ChartConfig build() {
            return new ChartConfig(unit, labelCount, gridLineCount, maxVisibleRange);
        }
    }
}
