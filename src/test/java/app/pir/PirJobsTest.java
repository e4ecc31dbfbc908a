package app.pir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.stubs.ble.ZalrevelStandIn;

import java.util.List;

import device.PhysicalDeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import testsupport.KnownDevices;
import testsupport.Looping;

/**
 * A PIR sensor known to the running app: a low battery voltage raises the voltage warning, whose
 * recheck action (through PirBroadcastReceiver) withdraws it and connects again; a motion wakes
 * the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PirJobsTest {

    private final ZalrevelStandIn pir = new ZalrevelStandIn("C0:00:00:00:07:11", "ZalrevelPir");

    @Test
    public void lowVoltageIsWarnedAndTheRecheckActionWithdrawsTheWarning() throws Exception {
        MainApplication app = KnownDevices.app();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        KnownDevices.add(pir, PhysicalDeviceType.ZalrevelPir);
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
