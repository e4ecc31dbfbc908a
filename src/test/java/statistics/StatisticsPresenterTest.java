/*
 * Runs the presenter against the app's real database under Robolectric: each test opens fresh
 * repositories, stores a controller to obtain its logical id, writes EnergyStats rows with local
 * times turned into epoch millis, and checks what the fake view renders. All rows are placed
 * around yesterday's local midnight, so they lie in the past. The first test checks grouping and
 * the shown range; the second checks that stored rows rerender only while a view is attached.
 */
package statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.battery.wizard.ResourceFormatter;
import app.braromex.ControllerStore;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerSettings;
import app.energy.EnergyStats;
import app.energy.StatsApi;
import app.stats.StatsHandler;

import com.gallarex.btbattery.dao.DatabaseHolder;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.Fakes;

/**
 * Energy statistics of a charge controller, read from the app's database: rows are summed per local
 * hour or per local day of their end, the range starts at the midnight that starts the day of the
 * earliest row, and new rows redraw an open screen only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StatisticsPresenterTest {

    /**
     * Local midnight that starts yesterday, fixed once when the class loads.
     */
    private static final LocalDateTime YESTERDAY = LocalDate.now().minusDays(1).atStartOfDay();

    private ControllerStore controllers;
    private StatsApi stats;
    private final List<ViewState> rendered = new ArrayList<>();
    private final StatisticsView view = Fakes.proxy(StatisticsView.class, (name, args) -> {
        if (name.equals("render")) {
            rendered.add((ViewState) args[0]);
        }
        return null;
    });

    @Before
    public void openDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        // Waits for initialization before repositories are taken from the holder.
        holder.initializeAsync(null).get();
        controllers = holder.createMultiplexedRepository();
        stats = holder.createAnalyticsRepository();
    }

    /**
     * Stores a controller under the given address with an empty id and DeviceIdentifier.NONE, and
     * returns the logical id the store gave it.
     */
    private String storedController(String address) {
        return controllers.withSettings(PeldevikController.builder().identifier("").friendlyName("")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE).deviceAddress(address)
                        .name("Peldevik").type(PhysicalDeviceType.Peldevik).build())
                .build(), PeldevikControllerSettings.newBuilder().build()).getLogicalId();
    }

    /**
     * Every expected timestamp goes through this same conversion, so the asserts hold in any
     * default zone.
     */
    private static long at(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private void store(String controllerId, LocalDateTime from, LocalDateTime to, long consumed, long generated) {
        stats.updateEnergyStats(controllerId, EnergyStats.builder().controllerId(controllerId)
                .firstTimestamp(at(from)).lastTimestamp(at(to)).consumedEnergy(consumed).generatedEnergy(generated).build());
    }

    private static List<Long> consumed(List<?> items) {
        return items.stream().map(item -> ((EnergyStats) item).getConsumedEnergy()).collect(Collectors.toList());
    }

    private ViewState lastRendered() {
        return rendered.get(rendered.size() - 1);
    }

    @Test
    public void rowsAreSummedPerLocalHourOrDayOfTheirEnd() {
        String controller = storedController("00:11:22:33:44:01");
        // 09:00 to 09:15 the day before yesterday, alone in its hour and day.
        store(controller, YESTERDAY.minusHours(15), YESTERDAY.minusHours(14).minusMinutes(45), 100, 1000);
        // This row and the next both end in yesterday's 10:00 hour: 10 + 20 = 30 consumed and 200
        // + 300 = 500 generated.
        store(controller, YESTERDAY.plusHours(10).plusMinutes(5), YESTERDAY.plusHours(10).plusMinutes(20), 10, 200);
        store(controller, YESTERDAY.plusHours(10).plusMinutes(40), YESTERDAY.plusHours(10).plusMinutes(55), 20, 300);
        // Begins in the eleventh hour, ends in the twelfth: counted where it ends.
        store(controller, YESTERDAY.plusHours(11).plusMinutes(50), YESTERDAY.plusHours(12).plusMinutes(10), 40, 400);
        StatisticsPresenter presenter = new StatisticsPresenter(controllers, stats, Fakes.proxy(StatsHandler.class, null), controller);

        presenter.attachView(view);

        // Hourly buckets give 100, 30 and 40; the range starts at the midnight that begins the
        // earliest row's day, the day before yesterday.
        assertEquals(Arrays.asList(100L, 30L, 40L), consumed(lastRendered().getStatisticItems()));
        assertEquals(500L, ((EnergyStats) lastRendered().getStatisticItems().get(1)).getGeneratedEnergy());
        assertEquals(at(YESTERDAY.minusDays(1)), lastRendered().getTimestampStart());

        // 1 switches to daily buckets: 100 for the day before yesterday and 10 + 20 + 40 = 70 for
        // yesterday.
        presenter.setTimeDiscrete(1);

        assertEquals(Arrays.asList(100L, 70L), consumed(lastRendered().getStatisticItems()));
        assertEquals(1, lastRendered().getTimeDiscrete());
        // The range ends one second before tomorrow's local midnight.
        assertEquals(at(LocalDate.now().plusDays(1).atStartOfDay()) - 1000, lastRendered().getTimestampEnd());
    }

    @Test
    public void newRowsRedrawAnOpenScreenOnly() {
        String controller = storedController("00:11:22:33:44:01");
        StatisticsPresenter presenter = new StatisticsPresenter(controllers, stats, Fakes.proxy(StatsHandler.class, null), controller);
        presenter.attachView(view);
        // With no rows the attached view still renders, with an empty list.
        assertTrue(lastRendered().getStatisticItems().isEmpty());

        // Storing while attached triggers a new render that includes the row.
        store(controller, YESTERDAY.plusHours(10), YESTERDAY.plusHours(10).plusMinutes(20), 10, 200);

        assertEquals(Collections.singletonList(10L), consumed(lastRendered().getStatisticItems()));
        int renders = rendered.size();
        // After detach, storing another row adds no render.
        presenter.detachView(view);
        store(controller, YESTERDAY.plusHours(11), YESTERDAY.plusHours(11).plusMinutes(20), 10, 200);
        assertEquals(renders, rendered.size());
    }
}
