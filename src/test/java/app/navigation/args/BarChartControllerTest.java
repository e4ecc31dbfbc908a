/*
 * Drives BarChartController against a real BarChart under Robolectric, built with the app theme,
 * and inspects the chart data it fills. One test places two amperage readings in the last half
 * hour and checks each bar's x in whole minutes after the window start and its y in milliamps. The
 * other checks the left-axis label for a reading of 12000.
 */
package app.navigation.args;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;

import com.gallarex.btbattery.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import app.energy.AmperageStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

/**
 * The amperage chart of a peldevik group card: the last thirty minutes, one bar per reading at its
 * minute within that window, as tall as the reading's amperage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BarChartControllerTest {

    @Test
    public void readingsStandAtTheirMinuteOfTheLastHalfHour() {
        BarChart chart = new BarChart(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_BtBattery));
        BarChartController controller = new BarChartController(chart);
        // The window starts at the current minute, seconds and nanos cut to zero, minus 30. A
        // reading 5 min 40 s after it is expected at x 5, with the 40 seconds dropped.
        LocalDateTime windowStart = LocalDateTime.now().withSecond(0).withNano(0).minusMinutes(30L);

        controller.updateData(Arrays.asList(reading(windowStart.plusMinutes(5L).plusSeconds(40L), 1500L),
                reading(windowStart.plusMinutes(20L), 800L)));

        List<BarEntry> bars = chart.getData().getDataSets().get(0).getEntries();
        assertEquals(2, bars.size());
        // Whole minutes after the window start (5 here, 4 if the clock passed a minute meanwhile).
        assertEquals(5f, bars.get(0).getX(), 1f);
        // The gap is checked exactly: 20 minus 5 gives 15 whatever minute the clock reaches,
        // unlike the absolute x above.
        assertEquals(15f, bars.get(1).getX() - bars.get(0).getX(), 0f);
        assertEquals(1500f, bars.get(0).getY(), 0f);
        // The axis runs to 30, the window's length in minutes.
        assertEquals(30f, chart.getXAxis().getAxisMaximum(), 0f);
    }

    @Test
    public void theLeftAxisTurnsToAmpsForReadingsOfSeveralAmps() {
        BarChart chart = new BarChart(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_BtBattery));
        BarChartController controller = new BarChartController(chart);

        controller.updateData(Arrays.asList(reading(LocalDateTime.now().minusMinutes(3L), 12000L)));

        // 12000 mA is labelled "12.0", so for readings of several amps the left axis shows amps
        // with one decimal instead of milliamps.
        assertEquals("12.0", chart.getAxisLeft().getValueFormatter().getAxisLabel(12000f, chart.getAxisLeft()));
    }

    /**
     * Turns a local date-time into epoch millis in the system zone, the same zone
     * LocalDateTime.now() reads in the tests.
     */
    private static AmperageStats reading(LocalDateTime at, long milliAmps) {
        return AmperageStats.builder().groupId("group-1")
                .timestamp(at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()).amperage(milliAmps).build();
    }
}
