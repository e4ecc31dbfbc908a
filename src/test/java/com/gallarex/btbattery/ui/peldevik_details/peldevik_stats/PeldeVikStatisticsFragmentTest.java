/*
 * Most tests first build the app's controller rows through a DatabaseHolder on the application, as
 * an earlier run would leave them, and store energy stats through the license store. Only then do
 * they launch MainActivity, so the screen finds that data already stored; the last test instead
 * stores stats after its screen is open. openStatistics navigates the activity's NavController
 * with one string argument and returns the top child fragment of the nav host. chartData and
 * values turn the bar chart into plain lists for assertions, and at turns local times into epoch
 * millis. Every stored time is a fixed offset from YESTERDAY, so the hour of each bar is known in
 * advance.
 */
package com.gallarex.btbattery.ui.peldevik_details.peldevik_stats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import app.battery.wizard.ResourceFormatter;
import app.braromex.ControllerStore;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerSettings;
import app.braromex.PeldevikGroup;
import app.energy.EnergyStats;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.R;
import com.gallarex.btbattery.dao.DatabaseHolder;
import com.gallarex.btbattery.ui.MainActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The energy statistics screens, opened in the running app through its NavController: a charge
 * controller's pairs of bars (consumed, generated) per hour that has stats in the app's database,
 * each at its hour counted from the midnight that starts the day of the earliest stats; a group's
 * bars sum the controllers left checked in its filter dialog; a boost controller's single bars show
 * the energy it generated.
 */
@RunWith(RobolectricTestRunner.class)
public class PeldeVikStatisticsFragmentTest {

    /**
     * This is midnight at the start of the previous day, fixed once when the class loads. Every
     * stored time is whole hours plus some minutes after it, so hour 10 plus 30 minutes falls in
     * bar hour 10.
     */
    private static final LocalDateTime YESTERDAY = LocalDate.now().minusDays(1).atStartOfDay();

    private static long at(LocalDateTime time) {
        // Local time is read in the system zone and turned into epoch millis, the form in which
        // the stats' timestamps are stored.
        return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * Stores a Peldevik controller with default settings under the given name and address, and
     * returns the logical id from the stored record.
     */
    private static String storedController(ControllerStore controllers, String name, String address) {
        return controllers.withSettings(PeldevikController.builder().identifier("").friendlyName(name)
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE).deviceAddress(address)
                        .name("Peldevik").type(PhysicalDeviceType.Peldevik).build())
                .build(), PeldevikControllerSettings.newBuilder().build()).getLogicalId();
    }

    /**
     * Each record covers twenty minutes and ends at end. For example, an end of 10:30 gives a
     * first timestamp of 10:10, so both timestamps fall within the same hour.
     */
    private static void storeStats(MainApplication app, String controller, LocalDateTime end, long consumed, long generated) {
        app.getLicenseStore().updateEnergyStats(controller, EnergyStats.builder().controllerId(controller)
                .firstTimestamp(at(end.minusMinutes(20))).lastTimestamp(at(end))
                .consumedEnergy(consumed).generatedEnergy(generated).build());
    }

    /** The controller rows as an earlier run left them in the app's database file. */
    private static ControllerStore earlierRun(MainApplication app) throws Exception {
        // get() blocks until the database has been initialised, so the repository built next reads
        // a ready database.
        DatabaseHolder holder = new DatabaseHolder(app, new ResourceFormatter(app.getResources()));
        holder.initializeAsync(null).get();
        return holder.createMultiplexedRepository();
    }

    private static Fragment openStatistics(MainActivity main, int destination, String key, String id) {
        Bundle arguments = new Bundle();
        arguments.putString(key, id);
        // The NavController is found through the activity's nav host view. Idling lets the
        // fragment transaction finish before the top fragment is read.
        Navigation.findNavController(main, R.id.navHostFragment).navigate(destination, arguments);
        shadowOf(Looper.getMainLooper()).idle();
        return shownFragment(main);
    }

    private static Fragment shownFragment(MainActivity main) {
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        // The last fragment in the host's child manager is the one on top. That is the destination
        // just navigated to, or a dialog fragment shown over it, as in the filter test.
        return host.getChildFragmentManager().getFragments().get(host.getChildFragmentManager().getFragments().size() - 1);
    }

    private static BarData chartData(Fragment screen) {
        return ((BarChart) screen.requireView().findViewById(R.id.barChart)).getBarData();
    }

    /**
     * set picks the dataset. With heights true the list holds each bar's Y value, the energy; with
     * false it holds X, the hour position.
     */
    private static List<Float> values(BarData data, int set, boolean heights) {
        return data.getDataSets().get(set).getEntries().stream()
                .map(heights ? BarEntry::getY : BarEntry::getX).collect(Collectors.toList());
    }

    @Test
    public void controllerStatsShowAsHourlyBarPairs() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        String controller = storedController(earlierRun(app), "Roof", "00:11:22:33:44:01");
        // Two records end in hour 10 and one in hour 13. Hour 10 therefore sums consumed 10 + 10 =
        // 20 and generated 1000 + 1000 = 2000, while hour 13 has 13 and 1300.
        for (int hour : new int[] {10, 10, 13}) {
            storeStats(app, controller, YESTERDAY.plusHours(hour).plusMinutes(30), hour, 100 * hour);
        }
        // The activity is built only after the stats are stored, so the screen finds them when it
        // opens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment screen = openStatistics(main, R.id.peldevikStatisticsFragment, "peldevik_controller_id", controller);

        BarData data = chartData(screen);
        // Going by the heights asserted below, dataset 0 holds consumed energy and dataset 1 holds
        // generated energy.
        assertEquals(2, data.getDataSets().size());
        // X values 10 and 13 are hours counted from yesterday's midnight, the day of the earliest
        // stats. Hours 11 and 12 have no stats and get no bar.
        assertEquals(List.of(10f, 13f), values(data, 0, false));
        assertEquals(List.of(20f, 13f), values(data, 0, true));
        assertEquals(List.of(10f, 13f), values(data, 1, false));
        assertEquals(List.of(2000f, 1300f), values(data, 1, true));
        assertEquals("Statistics: Roof", main.getTitle().toString());
    }

    @Test
    public void theGroupFilterLeavesOutTheControllersUnchecked() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        ControllerStore controllers = earlierRun(app);
        String north = storedController(controllers, "North", "00:11:22:33:44:01");
        String south = storedController(controllers, "South", "00:11:22:33:44:02");
        // Creates group-1, and the two rename calls below place both controllers in it; the summed
        // bar of 15 depends on both being counted.
        controllers.updateStatus(PeldevikGroup.newBuilder().setIdentifier("group-1").setName("Roof").build());
        controllers.rename(north, "group-1");
        controllers.rename(south, "group-1");
        // Both records fall within hour 10, 10:10 to 10:30 and 10:30 to 10:50, so the group has
        // one bar of 10 + 5 = 15.
        storeStats(app, north, YESTERDAY.plusHours(10).plusMinutes(30), 10, 100);
        storeStats(app, south, YESTERDAY.plusHours(10).plusMinutes(50), 5, 50);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = openStatistics(main, R.id.peldevikStatisticsFragment, "peldevik_group_id", "group-1");
        assertEquals(List.of(15f), values(chartData(screen), 0, true));
        assertEquals("Group statistics: Roof", main.getTitle().toString());

        // The screens' navigator lets a move through only a second after the previous one (or boot).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // This tap opens the filter as a dialog fragment, which shownFragment then returns as the
        // top child.
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog filter = (AlertDialog) ((DialogFragment) shownFragment(main)).requireDialog();
        // Rows: select all, then the controllers by name.
        assertEquals("South", filter.getListView().getAdapter().getItem(2));
        // Row 1 is North, since row 2 is South, so clicking it unchecks North. Once confirmed,
        // only South's 5 is left in the bar.
        filter.getListView().performItemClick(null, 1, 1);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(5f), values(chartData(screen), 0, true));
        // The select-all row reads unchecked while North is left out.
        assertEquals(false, filter.getListView().isItemChecked(0));
        // The group page's menu offers its filter alone; refreshing is the controller page's.
        Menu menu = shadowOf(main).getOptionsMenu();
        assertEquals(1, menu.size());
        assertEquals("Filter", menu.getItem(0).getTitle().toString());
    }

    @Test
    public void boostStatsShowTheGeneratedEnergyPerHour() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        String boost = earlierRun(app).withSettings(PeldevikController.builder().identifier("").friendlyName("Van")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE).deviceAddress("00:11:22:33:44:03")
                        .name("Boost").type(PhysicalDeviceType.PeldevikBoost).build())
                .build(), PeldevikControllerSettings.newBuilder().build()).getLogicalId();
        // One record in hour 7 gives a single bar at x 7. Its height is 300, the generated energy;
        // the consumed 3 is not charted.
        storeStats(app, boost, YESTERDAY.plusHours(7).plusMinutes(30), 3, 300);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        BarData data = chartData(openStatistics(main, R.id.peldevikBoostStatisticFragment, "boost_id", boost));

        // A boost page charts a single dataset, not the consumed and generated pair shown for a
        // controller.
        assertEquals(1, data.getDataSets().size());
        assertEquals(List.of(7f), values(data, 0, false));
        assertEquals(List.of(300f), values(data, 0, true));
    }

    @Test
    public void boostStatsArrivingWhileItsPageShowsNoDataBringUpTheChart() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        String boost = earlierRun(app).withSettings(PeldevikController.builder().identifier("").friendlyName("Van")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE).deviceAddress("00:11:22:33:44:04")
                        .name("Boost").type(PhysicalDeviceType.PeldevikBoost).build())
                .build(), PeldevikControllerSettings.newBuilder().build()).getLogicalId();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The page opens while no stats exist for this boost.
        Fragment screen = openStatistics(main, R.id.peldevikBoostStatisticFragment, "boost_id", boost);

        // The stats are stored only after the page is open. Idling lets the change reach the page,
        // which must then show the chart with the 300 bar.
        storeStats(app, boost, YESTERDAY.plusHours(7).plusMinutes(30), 3, 300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, screen.requireView().findViewById(R.id.barChart).getVisibility());
        assertEquals(List.of(300f), values(chartData(screen), 0, true));
    }
}
