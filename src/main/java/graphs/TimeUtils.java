package graphs;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoUnit;

/**
 * Axis labels for charts whose x values count time units from a start.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * Labels x (units after startMillis) with the time it stands for: the time of day for minutes
     * and hours, the date for days and longer.
     */
    public static ValueFormatter offsetFormatter(long startMillis, ChronoUnit unit) {
        DateTimeFormatter format = unit.getDuration().compareTo(ChronoUnit.DAYS.getDuration()) < 0
                ? DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
                : DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        ZonedDateTime start = Instant.ofEpochMilli(startMillis).atZone(ZoneId.systemDefault());
        return new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                return format.format(start.plus(Math.round(value), unit));
            }
        };
    }
}
