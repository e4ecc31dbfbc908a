package com.gallarex.btbattery.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Looper;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.stubs.ble.SmartLiStandIn;

import device.PhysicalDeviceType;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import testsupport.KnownDevices;
import testsupport.Looping;

/**
 * A BMS's protections in the running app: a battery that reports its cells under voltage gets the
 * recharge notice (blocked charging) and one that reports its cells too cold gets the winter
 * (blocked) alarm, side by side; both go once the BMS clears its protections.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryProtectionsFromStartTest {

    @After
    public void forgetDevices() {
        KnownDevices.forgetAll();
    }

    @Test
    public void underVoltageAndLowTemperatureShowTheirNotificationsUntilCleared() {
        MainApplication app = KnownDevices.app();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        SmartLiStandIn bms = new SmartLiStandIn("C0:00:00:00:01:21", "smartLi-12348");
        // The protection word: bit 1 cell under voltage, bit 5 cell under low temperature.
        bms.protection = 0b10 | 0b100000;
        KnownDevices.add(bms, PhysicalDeviceType.SmartLiBms);

        // Each poll reads the protections again, so the state holds until the BMS changes it.
        Looping.until(() -> channels(notifications).containsAll(List.of("beldaDorChannel", "blockedBatteryChannel")));
        Notification recharge = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> n.getChannelId().equals("beldaDorChannel")).findFirst().get();
        assertEquals("The battery needs a reboot charge.", String.valueOf(shadowOf(recharge).getContentText()));

        bms.protection = 0;
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        Looping.until(() -> {
            pollIfArmed(alarms);
            return !channels(notifications).contains("beldaDorChannel")
                    && !channels(notifications).contains("blockedBatteryChannel");
        });
    }

    @Test
    public void batteryColderThanSupportedShowsTheUnsupportedTemperatureNotice() {
        MainApplication app = KnownDevices.app();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        SmartLiStandIn bms = new SmartLiStandIn("C0:00:00:00:01:22", "smartLi-12350");
        // -40 °C, in the tenths of a kelvin the BMS reports.
        bms.temperatures = new int[] {2332, 2332};
        // The BMS's limits are read once the phone has been up a while (15 s after boot).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        KnownDevices.add(bms, PhysicalDeviceType.SmartLiBms);

        Looping.until(() -> channels(notifications).contains("unsupportedTemperatureChannel"));
        Notification cold = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> n.getChannelId().equals("unsupportedTemperatureChannel")).findFirst().get();
        // The BMS's own limits: charging resumes at 5 °C, discharging at -15 °C.
        assertEquals("Too cold: charging resumes above 5.0 °, discharging above -15.0 °.",
                String.valueOf(shadowOf(cold).getContentText()));
    }

    /**
     * Fires the background poll alarm once the app has armed it again, as AlarmManager would (in
     * front, the app reads the battery in its own loop).
     */
    private static void pollIfArmed(AlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if ("com.gallarex.multidevices.timer.ACTION_POLL".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                try {
                    alarm.operation.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new AssertionError(e);
                }
                return;
            }
        }
    }

    private static List<String> channels(NotificationManager notifications) {
        return shadowOf(notifications).getAllNotifications().stream().map(Notification::getChannelId)
                .collect(Collectors.toList());
    }
}
