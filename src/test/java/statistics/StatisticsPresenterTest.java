package statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.battery.wizard.ResourceFormatter;
import app.braromex.ControllerStore;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerSettings;
import app.braromex.PeldevikGroup;
import app.energy.EnergyStats;
import app.energy.GroupEnergyStats;
import app.energy.StatsApi;
import app.statistics.GroupStatisticPresenterImpl;
import app.statistics.GroupStatisticView;
import app.statistics.GroupStatisticViewState;
import app.statistics.StatisticFilterViewContract;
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
 * Energy statistics of a charge controller or a controller group, read from the app's database:
 * rows are summed per local hour or per local day of their end, the range starts at the midnight
 * before the earliest row, a group sums the controllers chosen in its filter, and new rows redraw
 * an open screen only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StatisticsPresenterTest {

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
        holder.initializeAsync(null).get();
        controllers = holder.createMultiplexedRepository();
        stats = holder.createAnalyticsRepository();
    }

    private String storedController(String address) {
        return controllers.withSettings(PeldevikController.builder().identifier("").friendlyName("")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE).deviceAddress(address)
                        .name("Peldevik").type(PhysicalDeviceType.Peldevik).build())
                .build(), PeldevikControllerSettings.newBuilder().build()).getLogicalId();
    }

    private static long at(LocalDateTime time) {
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private void store(String controllerId, LocalDateTime from, LocalDateTime to, long consumed, long generated) {
        stats.updateEnergyStats(controllerId, EnergyStats.builder().controllerId(controllerId)
                .firstTimestamp(at(from)).lastTimestamp(at(to)).consumedEnergy(consumed).generatedEnergy(generated).build());
    }

    private static List<Long> consumed(List<?> items) {
        return items.stream().map(item -> item instanceof EnergyStats ? ((EnergyStats) item).getConsumedEnergy()
                : ((GroupEnergyStats) item).getConsumedEnergy()).collect(Collectors.toList());
    }

    private ViewState lastRendered() {
        return rendered.get(rendered.size() - 1);
    }

    @Test
    public void rowsAreSummedPerLocalHourOrDayOfTheirEnd() {
        String controller = storedController("00:11:22:33:44:01");
        store(controller, YESTERDAY.minusHours(15), YESTERDAY.minusHours(14).minusMinutes(45), 100, 1000);
        store(controller, YESTERDAY.plusHours(10).plusMinutes(5), YESTERDAY.plusHours(10).plusMinutes(20), 10, 200);
        store(controller, YESTERDAY.plusHours(10).plusMinutes(40), YESTERDAY.plusHours(10).plusMinutes(55), 20, 300);
        // Begins in the eleventh hour, ends in the twelfth: counted where it ends.
        store(controller, YESTERDAY.plusHours(11).plusMinutes(50), YESTERDAY.plusHours(12).plusMinutes(10), 40, 400);
        StatisticsPresenter presenter = new StatisticsPresenter(controllers, stats, Fakes.proxy(StatsHandler.class, null), controller);

        presenter.attachView(view);

        assertEquals(Arrays.asList(100L, 30L, 40L), consumed(lastRendered().getStatisticItems()));
        assertEquals(500L, ((EnergyStats) lastRendered().getStatisticItems().get(1)).getGeneratedEnergy());
        assertEquals(at(YESTERDAY.minusDays(1)), lastRendered().getTimestampStart());

        presenter.setTimeDiscrete(1);

        assertEquals(Arrays.asList(100L, 70L), consumed(lastRendered().getStatisticItems()));
        assertEquals(1, lastRendered().getTimeDiscrete());
        assertEquals(at(LocalDate.now().plusDays(1).atStartOfDay()) - 1000, lastRendered().getTimestampEnd());
    }

    @Test
    public void newRowsRedrawAnOpenScreenOnly() {
        String controller = storedController("00:11:22:33:44:01");
        StatisticsPresenter presenter = new StatisticsPresenter(controllers, stats, Fakes.proxy(StatsHandler.class, null), controller);
        presenter.attachView(view);
        assertTrue(lastRendered().getStatisticItems().isEmpty());

        store(controller, YESTERDAY.plusHours(10), YESTERDAY.plusHours(10).plusMinutes(20), 10, 200);

        assertEquals(Collections.singletonList(10L), consumed(lastRendered().getStatisticItems()));
        int renders = rendered.size();
        presenter.detachView(view);
        store(controller, YESTERDAY.plusHours(11), YESTERDAY.plusHours(11).plusMinutes(20), 10, 200);
        assertEquals(renders, rendered.size());
    }

    @Test
    public void aGroupSumsTheControllersChosenInItsFilter() {
        String first = storedController("00:11:22:33:44:01");
        String second = storedController("00:11:22:33:44:02");
        controllers.updateStatus(PeldevikGroup.newBuilder().setIdentifier("group-1").setName("Roof").build());
        controllers.rename(first, "group-1");
        controllers.rename(second, "group-1");
        store(first, YESTERDAY.plusHours(10), YESTERDAY.plusHours(10).plusMinutes(20), 10, 100);
        store(second, YESTERDAY.plusHours(10).plusMinutes(30), YESTERDAY.plusHours(10).plusMinutes(50), 5, 50);
        List<GroupStatisticViewState> states = new ArrayList<>();
        GroupStatisticView groupView = Fakes.proxy(GroupStatisticView.class, (name, args) -> {
            if (name.equals("onViewStateChanged")) {
                states.add((GroupStatisticViewState) args[0]);
            }
            return null;
        });
        List<List<String>> filterOpened = new ArrayList<>();
        StatisticFilterViewContract router = Fakes.proxy(StatisticFilterViewContract.class, (name, args) -> {
            if (name.equals("openStatisticFilter")) {
                filterOpened.add((List<String>) args[1]);
            }
            return null;
        });
        GroupStatisticPresenterImpl presenter = new GroupStatisticPresenterImpl(controllers, stats, "group-1");
        presenter.restoreState(groupView, null);
        presenter.setRouter(router);

        GroupStatisticViewState all = states.get(states.size() - 1);
        assertEquals("Roof", all.getGroupName());
        assertEquals(Collections.singletonList(15L), consumed(all.getStatisticItems()));
        assertEquals(false, all.isFilterSet());

        presenter.saveSelection();
        assertEquals(2, filterOpened.get(0).size());
        presenter.onSelectionChanged(Collections.singletonList(second));

        GroupStatisticViewState chosen = states.get(states.size() - 1);
        assertEquals(Collections.singletonList(5L), consumed(chosen.getStatisticItems()));
        assertEquals(true, chosen.isFilterSet());
    }
}
