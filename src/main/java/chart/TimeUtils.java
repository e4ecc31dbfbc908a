package chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoUnit;

/**
 * X axis labels for statistics charts whose x values count whole units (hours or days) from the
 * start of the unit that holds the start time.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * Labels x with the time of day it stands for, e.g. the hour of an hourly bar.
     */
    public static ValueFormatter axisFormatter(long startMillis, ChronoUnit unit) {
        return formatter(startMillis, unit, DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT));
    }

    /**
     * Labels x with the date it falls on.
     */
    public static ValueFormatter labelFormatter(long startMillis, ChronoUnit unit) {
        return formatter(startMillis, unit, DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT));
    }

    private static ValueFormatter formatter(long startMillis, ChronoUnit unit, DateTimeFormatter format) {
        ZonedDateTime start = Instant.ofEpochMilli(startMillis).atZone(ZoneId.systemDefault()).truncatedTo(unit);
        return new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                return format.format(start.plus(Math.round(value), unit));
            }
        };
    }
}
