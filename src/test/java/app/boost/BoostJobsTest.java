package app.boost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.stubs.ble.BoostStandIn;

import java.util.concurrent.TimeUnit;

import app.braromex.IntPair;
import device.PhysicalDeviceType;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import peldevik.VoltageTypeMonitor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.KnownDevices;
import testsupport.Looping;

/**
 * A PeldevikBoost known to the running app, set for a 12 V system, reports a low battery while
 * its battery stands at 25 V: after the monitor's check delay the app suggests the 24 V type and
 * posts the controller's fault notice.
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
    }
}
