/*
 * Exercises background work of the real application under Robolectric and reads the results from
 * shadows of the alarm, power and notification managers and from the log. It covers poll alarms
 * armed again after boot and time-zone broadcasts, and the wake lock around a stats poll. It also
 * covers the keep-alive foreground service's notification and its stop on a null restart intent.
 * Finally it checks analytics lines logged under the FirebaseAnalytics tag at start and after a
 * device is added in discovery.
 */
package com.gallarex.btbattery.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import androidx.recyclerview.widget.RecyclerView;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.services.keeper.OngoingAliveKeeperForegroundService;
import com.gallarex.btbattery.stubs.ble.SmartLiStandIn;
import com.gallarex.btbattery.stubs.ble.VoltmeterStandIn;

import device.PhysicalDevice;
import device.PhysicalDeviceType;

import java.util.Collection;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * The background jobs the running app serves without a screen: the manifest's polling receiver on
 * the app's graph, the keep-alive foreground service, and the analytics the start and the discovery
 * report.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesFromStartTest {

    /**
     * The application Robolectric creates for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetDevices() {
        KnownDevices.forgetAll();
    }

    @Test
    public void bootArmsThePollAlarmOfAKnownBatteryAgain() {
        // Adding a known battery makes the app set its poll alarm; the loop waits until it exists.
        KnownDevices.add(new SmartLiStandIn("C0:00:00:00:01:31", "smartLi-12349"), PhysicalDeviceType.SmartLiBms);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Looping.until(() -> pollAlarm(alarms) != null);
        // The phone restarts: the alarms it had are gone.
        alarms.cancel(pollAlarm(alarms).operation);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered only when the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();

        // Compared with the clock at assertion time, so it holds only while the clock has not
        // moved since the alarm was set.
        assertEquals(SystemClock.elapsedRealtime() + TimeUnit.MINUTES.toMillis(10), pollAlarm(alarms).getTriggerAtMs());
    }

    private static ShadowAlarmManager.ScheduledAlarm pollAlarm(AlarmManager alarms) {
        // Finds the first alarm whose saved intent has the ACTION_POLL action, or null; the
        // literal comes first, so an intent with no action does not throw.
        return shadowOf(alarms).getScheduledAlarms().stream().filter(alarm -> "com.gallarex.multidevices.timer.ACTION_POLL"
                .equals(shadowOf(alarm.operation).getSavedIntent().getAction())).findFirst().orElse(null);
    }

    @Test
    public void timeZoneChangeRearmsTheStatsAlarmAndItsPollRunsUnderAWakeLock() {
        // Start-up work posted to the main looper runs first, so its alarms exist before the
        // time-zone broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        // The next alarm must be the stats poll, set 20 minutes ahead.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + TimeUnit.MINUTES.toMillis(20), alarm.getTriggerAtMs());
        Intent poll = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.gallarex.multidevices.timer.ACTION_POLL_STATS", poll.getAction());

        // Sending the saved intent directly plays the alarm firing.
        app.sendBroadcast(poll);
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertEquals("com.example.multidevices:polling", shadowOf(lock).getTag());
        // The lock was taken for the poll and has been released by the time the looper is idle.
        assertFalse(lock.isHeld());
    }

    @Test
    public void keepAliveServiceHoldsItsNotificationWhileRunning() {
        // Granted before the service starts, so posting its notification is allowed.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ServiceController<OngoingAliveKeeperForegroundService> service =
                Robolectric.buildService(OngoingAliveKeeperForegroundService.class, new Intent()).create().startCommand(0, 1);

        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(201000, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("aliveKeeperChannel", shown.getChannelId());
        // The notification must carry the ongoing flag, so the user cannot swipe it away.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        service.destroy();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Destroying the service must remove notification 201000.
        assertNull(shadowOf(notifications).getNotification(201000));
    }

    @Test
    public void restartWithoutAnIntentStopsTheKeepAliveService() {
        OngoingAliveKeeperForegroundService service = Robolectric.buildService(OngoingAliveKeeperForegroundService.class)
                .create().get();
        // A null intent is what the system passes when it restarts a sticky service.
        service.onStartCommand(null, 0, 1);

        assertTrue(shadowOf(service).isStoppedBySelf());
        // The service stops itself without ever going to the foreground.
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void startReportsTheCardSize() {
        // Only messages logged under the FirebaseAnalytics tag since app start; exactly one is
        // expected.
        List<String> logged = ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .map(log -> log.msg).collect(Collectors.toList());

        assertEquals(List.of("user property card_size=adaptive"), logged);
    }

    @Test
    public void aDeviceAddedInTheDiscoveryReportsTheActiveDevices() {
        VoltmeterStandIn voltmeter = new VoltmeterStandIn("C0:00:00:00:06:31", "Battery Monitor");
        voltmeter.switchOn();
        MainScreen screen = MainScreen.start();
        RecyclerView list = screen.open(R.id.deviceDiscoveryFragment, null).requireView().findViewById(R.id.recyclerView);
        Looping.until(() -> {
            // The voltmeter advertises again on each loop turn until the discovery list shows one
            // row.
            voltmeter.advertise();
            return list.getChildCount() == 1;
        });

        // Clicking the row adds the device; the loop then waits for the active-devices event with
        // a count of 1.
        list.getChildAt(0).performClick();
        Looping.until(() -> ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.equals("event active_devices Bundle[{devices_count=1}]")));

        // The user removes the voltmeter again, so its link is down before the next test starts.
        ((Collection<PhysicalDevice>) screen.app.getBatteryMonitor().getAll())
                .forEach(device -> screen.app.getNetworkClient().evict(device));
        Looping.until(() -> !voltmeter.isLinked());
    }
}
