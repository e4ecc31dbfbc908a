package graph;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.time.temporal.ChronoUnit;

/**
 * The statistics x axis labels under the names the boost statistics screen uses.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static ValueFormatter timeOfDayFormatter(long startMillis, ChronoUnit unit) {
        return chart.TimeUtils.axisFormatter(startMillis, unit);
    }

    public static ValueFormatter dateFormatter(long startMillis, ChronoUnit unit) {
        return chart.TimeUtils.labelFormatter(startMillis, unit);
    }
}
