package app.boost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.BoostStandIn;
import com.gallarex.btbattery.ui.peldevik_boost_details.PeldevikBoostSettingsFragment;

import java.util.concurrent.TimeUnit;

import app.braromex.ControllerStore;
import app.braromex.IntPair;
import device.PhysicalDeviceType;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import peldevik.VoltageTypeMonitor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * A PeldevikBoost known to the running app, set for a 12 V system, reports a low battery while
 * its battery stands at 25 V: after the monitor's check delay the app suggests the 24 V type and
 * posts the controller's fault notice, whose Details action opens its settings. Its status values reach its details card on each poll. A profile chosen in its settings while it is gone is put
 * back, on the screen and in the stored settings.
 */
@RunWith(RobolectricTestRunner.class)
public class BoostJobsTest {

    private final TestScheduler time = new TestScheduler();

    @After
    public void releaseTime() {
        KnownDevices.forgetAll();
        RxJavaPlugins.reset();
    }

    @Test
    public void lowBatteryOfAnotherVoltageTypeIsNoticedWithASuggestion() {
        MainApplication app = KnownDevices.app();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
        BoostStandIn boost = new BoostStandIn("C0:00:00:00:08:11", "M-2420P");
        // The 12 V system voltage type, a 25.0 V battery, and the battery-low failure bit.
        boost.registers.put(0x0202 + 9, 12);
        boost.registers.put(0x0100, 250);
        boost.registers.put(0x0121, 1);
        boost.registers.put(0x010C, 1);
        String id = KnownDevices.add(boost, PhysicalDeviceType.PeldevikBoost).get(0).getLogicalId();

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Looping.until(() -> {
            time.advanceTimeBy(45, TimeUnit.SECONDS);
            return !shadowOf(notifications).getAllNotifications().isEmpty();
        });

        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Fault: Battery low", String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TEXT)));
        IntPair suggestion = ((VoltageTypeMonitor) app.getTaskRunner()).getSuggestion(id);
        assertEquals(1, suggestion.getFirst());
        assertEquals(2, suggestion.getSecond());

        // The notice's Details action opens the Boost's settings, where the voltage type is set.
        MainScreen details = MainScreen.tapped(notice.actions[0].actionIntent);
        assertEquals(R.id.peldevikBoostSettingsFragment, details.nav().getCurrentDestination().getId());
        assertEquals(id, details.nav().getCurrentBackStackEntry().getArguments().getString("boost_id"));
    }

    @Test
    public void statusValuesReachTheDetailsCardAndFollowThePolls() {
        MainScreen screen = MainScreen.start();
        // The stand-in's status: battery 12.9 V, 8.50 A, 25 °C, panel 18.6 V, MPPT charging.
        BoostStandIn boost = new BoostStandIn("C0:00:00:00:08:13", "M-4820CUK");
        String id = KnownDevices.add(boost, PhysicalDeviceType.PeldevikBoost).get(0).getLogicalId();
        View card = MainScreen.laidOut(MainScreen.controllerDetails(screen, id).requireView().findViewById(R.id.detailRecycler));
        Looping.until(() -> "8.5 A".equals(MainScreen.text(card, R.id.boostAmperage)));
        assertEquals("12.9 V", MainScreen.text(card, R.id.boostBatteryVoltage));
        assertEquals("18.6 V", MainScreen.text(card, R.id.boostSolarVoltage));
        assertEquals("25.0 °", MainScreen.text(card, R.id.boostTemperature));
        assertEquals(screen.app.getString(R.string.chargeStageMppt), MainScreen.text(card, R.id.boostChargeStage));

        boost.registers.put(0x0101, 420);
        KnownDevices.pollAlarm();
        Looping.until(() -> "4.2 A".equals(MainScreen.text(card, R.id.boostAmperage)));
    }

    @Test
    public void itsCardOnTheDevicesPageFollowsThePolls() {
        MainScreen screen = MainScreen.start();
        RecyclerView list = screen.activity.get().findViewById(R.id.recyclerView);
        BoostStandIn boost = new BoostStandIn("C0:00:00:00:08:14", "M-4820CUK");
        KnownDevices.add(boost, PhysicalDeviceType.PeldevikBoost);
        Looping.until(() -> list.getChildCount() == 1 && "8.5 A".equals(MainScreen.text(list.getChildAt(0), R.id.boostAmperage)));

        boost.registers.put(0x0101, 420);
        KnownDevices.pollAlarm();
        Looping.until(() -> "4.2 A".equals(MainScreen.text(list.getChildAt(0), R.id.boostAmperage)));
    }

    @Test
    public void profileChosenWhileTheBoostIsGoneIsPutBack() {
        MainScreen screen = MainScreen.start();
        BoostStandIn boost = new BoostStandIn("C0:00:00:00:08:12", "M-2420P");
        String id = KnownDevices.add(boost, PhysicalDeviceType.PeldevikBoost).get(0).getLogicalId();
        ControllerStore controllers = screen.app.getControllerStore();
        // The app has taken the controller's settings: its battery type 1 is the flooded profile.
        Looping.until(() -> controllers.findFirstMatch(id).isPresent()
                && "profile-id-flooded".equals(controllers.findFirstMatch(id).get().getProfileId()));
        Bundle args = new Bundle();
        args.putString("boost_id", id);
        PeldevikBoostSettingsFragment settings = screen.open(R.id.peldevikBoostSettingsFragment, args);
        ListPreference profile = settings.findPreference("peldevik_boost_profile");

        boost.answering = false;
        boost.dropLink();
        if (profile.callChangeListener("profile-id-gel")) {
            profile.setValue("profile-id-gel");
        }
        Looping.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals("profile-id-flooded", profile.getValue());
        assertEquals("profile-id-flooded", controllers.findFirstMatch(id).get().getProfileId());
        assertEquals(screen.app.getString(R.string.error_changing_setting), ShadowToast.getTextOfLatestToast());
        // Back in range, set for gel: the app takes the controller up again before it lets it go.
        boost.registers.put(0x0203, 3);
        boost.answering = true;
        Looping.until(() -> "profile-id-gel".equals(controllers.findFirstMatch(id).get().getProfileId()));
    }
}
