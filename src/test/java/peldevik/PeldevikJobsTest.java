/*
 * Drives the running app with a simulated Peldevik controller whose registers and load flag the
 * tests set and read. One test follows the posted profile notice through its content intent to the
 * settings screen. One checks register values shown on the details card and refreshed by a poll.
 * One builds a group through PeldevikEditPresenter and clicks a member's load row. One changes the
 * load mode and timer on the settings screen, then waits for the written registers and the stored
 * settings. After each test all known devices are forgotten.
 */
package peldevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.PeldevikStandIn;
import com.gallarex.btbattery.ui.peldevik_details.TimerOnOffPreference;

import java.util.List;
import java.util.stream.Collectors;

import app.device3.BatteryScanView;
import app.device3.PeldevikEditPresenter;
import app.braromex.PeldevikControllerSettings;
import app.braromex.PeldevikGroup;
import app.device3.PermissionsView;
import device.PhysicalDeviceType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Fakes;
import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * Charge controllers known to the running app: a new Peldevik gets its updated-profile notice, whose
 * tap opens its settings; its
 * running values reach its details card on each poll, and the load row of a group's member on the group screen switches the controller's load output, and
 * the timer mode and time chosen in its settings go to the controller and are kept.
 */
@RunWith(RobolectricTestRunner.class)
public class PeldevikJobsTest {

    @After
    public void forgetDevices() {
        // Keeps devices added by one test out of the next test's app.
        KnownDevices.forgetAll();
    }

    /**
     * JUnit creates a new instance for each test, so each test gets its own controller with the
     * load off.
     */
    private final PeldevikStandIn controller = new PeldevikStandIn("C0:00:00:00:05:11", "Peldevik", false);

    @Test
    public void newControllerGetsItsUpdatedProfileNoticeWhoseTapOpensItsSettings() {
        MainApplication app = KnownDevices.app();
        // Granted so the app may post the notice this test waits for.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The logical id of the first entry created by adding the controller; the screen argument
        // is compared against it.
        String id = KnownDevices.add(controller, PhysicalDeviceType.Peldevik).get(0).getLogicalId();

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Looping.until(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TITLE)).startsWith("Profile of"));

        // The tap opens the controller's settings, where its profile is chosen.
        MainScreen tapped = MainScreen.tapped(notice.contentIntent);
        // The tapped intent must land on the settings screen with the controller's id as its
        // argument.
        assertEquals(R.id.peldevikControllerSettingsFragment, tapped.nav().getCurrentDestination().getId());
        assertEquals(id, tapped.nav().getCurrentBackStackEntry().getArguments().getString("peldevik_controller_id"));
    }

    @Test
    public void runningValuesReachTheDetailsCardAndFollowThePolls() {
        MainScreen main = MainScreen.start();
        // Array 19.44 V, battery 12.87 V charged with 3.05 A (10 mV and 10 mA registers).
        controller.registers.put(0x3100, 1944);
        // Register values are in hundredths, so 1287 shows as 12.87 V and 305 as 3.05 A.
        controller.registers.put(0x3104, 1287);
        controller.registers.put(0x3105, 305);
        String id = KnownDevices.add(controller, PhysicalDeviceType.Peldevik).get(0).getLogicalId();
        // The card is laid out first so that its text views can be read.
        View card = MainScreen.laidOut(MainScreen.controllerDetails(main, id).requireView().findViewById(R.id.detailRecycler));
        Looping.until(() -> "12.87 V".equals(MainScreen.text(card, R.id.batteryVoltage)));
        assertEquals("19.44 V", MainScreen.text(card, R.id.solarVoltage));
        assertEquals("3.05 A", MainScreen.text(card, R.id.amperage));
        assertEquals("21.5 °", MainScreen.text(card, R.id.temperature));

        // The new battery value shows only after the poll alarm fires: 1262 becomes 12.62 V.
        controller.registers.put(0x3104, 1262);
        KnownDevices.pollAlarm();
        Looping.until(() -> "12.62 V".equals(MainScreen.text(card, R.id.batteryVoltage)));
    }

    @Test
    public void loadRowOfAGroupMemberSwitchesTheControllerLoad() {
        MainScreen main = MainScreen.start();
        // The load starts off, so the wait at the end passes only once the click has switched it
        // on.
        controller.load = false;
        String id = KnownDevices.add(controller, PhysicalDeviceType.Peldevik).get(0).getLogicalId();
        PeldevikEditPresenter create = new PeldevikEditPresenter(main.app.getNotificationRegistry(),
                main.app.getConnectionManager(), List.of(id));
        // Router and view are set before onDeviceSelected, which then creates the group named
        // Roof.
        create.setRouter(Fakes.proxy(PermissionsView.class, null));
        create.attachView(Fakes.proxy(BatteryScanView.class, null));
        create.onDeviceSelected("Roof");
        // The group is taken as the registry's first entry, which holds as long as the group is
        // the only entry there.
        String group = ((PeldevikGroup) main.app.getNotificationRegistry().listEntries().iterator().next()).getLogicalId();

        Bundle args = new Bundle();
        args.putString("group_id", group);
        Fragment screen = main.open(R.id.peldevikGroupDetailsFragment, args);
        RecyclerView list = MainScreen.laidOut(screen.requireView().findViewById(R.id.navigationRecycler));
        list.findViewById(R.id.peldevikLoad).performClick();
        Looping.until(() -> controller.load);
    }

    @Test
    public void timerModeAndTimeChosenInTheSettingsGoToTheController() {
        MainScreen main = MainScreen.start();
        String id = KnownDevices.add(controller, PhysicalDeviceType.Peldevik).get(0).getLogicalId();
        // Opens the settings only after register 0x906A has been written and the store holds
        // settings for the controller.
        Looping.until(() -> controller.registers.containsKey(0x906A) && main.app.getControllerStore().tryGet(id).isPresent());
        Bundle args = new Bundle();
        args.putString("peldevik_controller_id", id);
        PreferenceFragmentCompat settings = main.open(R.id.peldevikControllerSettingsFragment, args);

        ListPreference mode = settings.findPreference("peldevik_load_port_control_type");
        // Calling the change listener before setValue does what a ListPreference does on a user's
        // choice, so the app's listener sees the change.
        if (mode.callChangeListener("1")) {
            mode.setValue("1");
        }
        // The controller's load state 3 is its timer mode; the command ends with the time window
        // and its progress dialog closes.
        Looping.until(() -> Integer.valueOf(3).equals(controller.registers.get(0x903D))
                && controller.registers.containsKey(0x9044) && !ShadowDialog.getLatestDialog().isShowing());
        TimerOnOffPreference on = settings.findPreference("peldevik_load_port_timer_on");
        assertTrue(on.isEnabled());
        // 7 × 3,600,000 + 45 × 60,000 = 27,900,000 ms, which is 7 h 45 min.
        on.setDurationMillis(7 * 3600000L + 45 * 60000L);
        // The load goes on at 7:45: minute and hour of the time window's start.
        Looping.until(() -> Integer.valueOf(45).equals(controller.registers.get(0x9043))
                && Integer.valueOf(7).equals(controller.registers.get(0x9044)));

        // The chosen mode "1" and the same millisecond value must also be kept in the controller
        // store.
        PeldevikControllerSettings stored = (PeldevikControllerSettings) main.app.getControllerStore().tryGet(id).get();
        assertEquals(1, stored.getLoadPortControlType());
        assertEquals(7 * 3600000L + 45 * 60000L, stored.getTimerOnValue());
    }
}
