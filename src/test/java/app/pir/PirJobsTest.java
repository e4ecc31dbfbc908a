package app.pir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.R;
import com.gallarex.btbattery.services.pir.PirBroadcastReceiver;
import com.gallarex.btbattery.ui.common.views.ZalrevelPirCardView;
import com.gallarex.btbattery.stubs.ble.ZalrevelStandIn;

import java.time.Duration;
import java.util.List;

import device.PhysicalDeviceType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * A PIR sensor known to the running app: a low battery voltage raises the voltage warning, whose
 * recheck action (through PirBroadcastReceiver) withdraws it and asks the PIR for its voltage
 * again; a motion wakes the screen; its card on the home screen tells whether motion wakes the
 * screen and opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PirJobsTest {

    private final ZalrevelStandIn pir = new ZalrevelStandIn("C0:00:00:00:07:11", "ZalrevelPir");

    @After
    public void forgetDevices() {
        KnownDevices.forgetAll();
    }

    @Test
    public void addedPirShowsAsACardThatOpensItsScreen() {
        MainScreen screen = MainScreen.start();
        RecyclerView list = screen.activity.get().findViewById(R.id.recyclerView);

        KnownDevices.add(pir, PhysicalDeviceType.ZalrevelPir);
        Looping.until(() -> list.getChildCount() == 1);
        // The card's status is whether motion wakes the screen, as on the PIR's screen.
        assertEquals("Wakes the screen on motion", ((TextView) list.getChildAt(0).findViewById(R.id.statusText)).getText().toString());
        // The app's navigator lets a move through only a second after the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ZalrevelPirCardView) list.getChildAt(0).findViewById(R.id.cardView)).performClick();
        Looping.until(() -> screen.nav().getCurrentDestination().getId() == R.id.pirDetailsFragment);
    }

    @Test
    public void lowVoltageIsWarnedAndTheRecheckActionWithdrawsTheWarningAndReadsTheVoltageAgain() throws Exception {
        MainApplication app = KnownDevices.app();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        String id = KnownDevices.add(pir, PhysicalDeviceType.ZalrevelPir).get(0).getLogicalId();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        pir.millivolts = 2300;
        // Reported again until the app, once authorised and subscribed, warns; none is left on its way.
        Looping.until(() -> {
            if (!shadowOf(notifications).getAllNotifications().isEmpty()) {
                return true;
            }
            pir.reportVoltage();
            return false;
        });
        Notification warning = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("ZalrevelPir battery is low", String.valueOf(warning.extras.getCharSequence(Notification.EXTRA_TITLE)));

        // The battery is replaced and the user taps the warning's recheck action.
        pir.millivolts = 3010;
        PendingIntent recheck = warning.actions[0].actionIntent;
        recheck.send();
        Looping.until(() -> shadowOf(notifications).getAllNotifications().isEmpty());
        // The app asks the PIR for its voltage again, which it does not report by itself.
        Looping.until(() -> app.getNetworkMonitor().getDevice(id).getVoltage() == 3010);
    }

    @Test
    public void lostConnectionRecheckAsksThePirAgain() {
        MainApplication app = KnownDevices.app();
        String id = KnownDevices.add(pir, PhysicalDeviceType.ZalrevelPir).get(0).getLogicalId();
        Looping.until(() -> app.getNetworkMonitor().getDevice(id).getVoltage() == 3010);

        // The PIR goes out of reach and comes back with a new battery; the user taps the
        // lost-connection notice's recheck action.
        pir.dropLink();
        pir.millivolts = 2900;
        app.sendBroadcast(PirBroadcastReceiver.createConnectionLostIntent(app, id));
        Looping.until(() -> app.getNetworkMonitor().getDevice(id).getVoltage() == 2900);
        assertTrue(pir.isLinked());
    }

    @Test
    public void motionWakesTheScreen() {
        KnownDevices.add(pir, PhysicalDeviceType.ZalrevelPir);

        // The sensor sees motions until the app, once authorised and subscribed, wakes the screen.
        Looping.until(() -> {
            pir.motion();
            return ShadowPowerManager.getLatestWakeLock() != null;
        });

        assertTrue(shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld() > 0);
    }
}
