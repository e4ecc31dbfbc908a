/*
 * Drives BatteryAlarmService2 with proxy fakes: one battery b1, a stats stream whose
 * getOptionalCode returns the percent field, and a profile store that captures the listener the
 * service registers. Alarm levels are written to shared preferences. Each test sets percent,
 * starts the service and fires the captured listener for b1. It then compares, in order, the calls
 * recorded on AlarmNotifier. In these traces every level whose alarm is not shown gets a
 * setAlarmLevel call.
 */
package com.gallarex.btbattery.services;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import app.battery2.BatteryDevice;
import app.battery2.ProfileBatteryStore;
import app.battery4.StatsSource;
import app.connection.SessionRegistry;
import app.device4.ProfileStore;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import device.store.DeviceStore;
import testsupport.Fakes;

import android.app.Application;
import android.content.Context;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Low-level alarms: a reading under an enabled level shows that level's alarm (the lower threshold
 * first), and a reading above both levels clears the two alarms. The levels come from the stored
 * settings, whose change stream sends nothing on subscribe.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatteryAlarmService2Test {

    /**
     * Each notifier call, recorded as its method name followed by its arguments (for example
     * "showAlarm b1 1 15"), so order and values are compared in one list.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Filled when the service registers with the profile store; tests fire index 0 to signal new
     * data for b1.
     */
    private final List<ProfileStore.ProfileListener> dataListeners = new ArrayList<>();
    /**
     * The fake stats stream reads this on each getOptionalCode call, so a change between listener
     * calls changes the next reading.
     */
    private int percent;

    @Test
    public void readingUnderALevelShowsItsAlarm() {
        percent = 15;
        started(20, 10);
        dataListeners.get(0).onChanged("b1");

        // With levels 20 and 10, a reading of 15 is under level 1 only, so level 2 gets
        // setAlarmLevel and level 1's alarm shows the reading.
        assertEquals(List.of("setAlarmLevel b1 2", "showAlarm b1 1 15"), calls);
    }

    @Test
    public void lowerThresholdWinsAndARecoveredReadingClearsBothLevels() {
        percent = 5;
        started(20, 10);
        dataListeners.get(0).onChanged("b1");
        percent = 60;
        dataListeners.get(0).onChanged("b1");

        // At 5 both levels are crossed and level 2's lower threshold of 10 wins, so level 1 gets
        // setAlarmLevel; at 60 neither is crossed and both levels get it.
        assertEquals(List.of("setAlarmLevel b1 1", "showAlarm b1 2 5",
                "setAlarmLevel b1 1", "setAlarmLevel b1 2"), calls);
    }

    @Test
    public void aSettingsChangeKeepsTheAlarmOfALevelStillUnderItsThreshold() {
        percent = 30;
        started(20, 40);
        dataListeners.get(0).onChanged("b1");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_alarm1_level", "25").commit();

        // Moving level 1 to 25 leaves 30 above it, and the change stream sends nothing on
        // subscribe, so no calls follow the first reading's pair.
        assertEquals(List.of("setAlarmLevel b1 1", "showAlarm b1 2 30"), calls);
    }

    private void started(int levelOne, int levelTwo) {
        BatteryDevice battery = BatteryDevice.builder().identifier("b1")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(1L))
                        .deviceAddress("AA:BB:CC:DD:EE:01").type(PhysicalDeviceType.ValbeVex).build())
                .build();
        ProfileBatteryStore batteries = Fakes.proxy(ProfileBatteryStore.class, (name, args) -> {
            switch (name) {
                case "listDevices":
                    return List.of(battery);
                case "findDeviceInProfile":
                    return Optional.of(battery);
                default:
                    return null;
            }
        });
        StatsSource stats = Fakes.proxy(StatsSource.class,
                (name, args) -> name.equals("getOptionalCode") ? OptionalInt.of(percent) : null);
        ProfileStore data = Fakes.proxy(ProfileStore.class, (name, args) -> {
            if (name.equals("addListener")) {
                dataListeners.add((ProfileStore.ProfileListener) args[0]);
            }
            return name.equals("openStream") ? stats : null;
        });
        Context context = RuntimeEnvironment.getApplication();
        // Both levels are enabled and stored as strings with commit() before PreferencesSettings
        // is built, so the service starts with them in place.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_alarm1_enabled", true).putString("pref_alarm1_level", String.valueOf(levelOne))
                .putBoolean("pref_alarm2_enabled", true).putString("pref_alarm2_level", String.valueOf(levelTwo))
                .commit();
        PreferencesSettings settings = new PreferencesSettings(context);
        AlarmNotifier notifier = Fakes.proxy(AlarmNotifier.class, (name, args) -> {
            StringBuilder call = new StringBuilder(name);
            for (Object arg : args) {
                call.append(' ').append(arg);
            }
            calls.add(call.toString());
            return null;
        });
        // start() runs last, after the preferences and fakes exist, because it registers the
        // listener that the tests fire.
        new BatteryAlarmService2(Fakes.proxy(SessionRegistry.class, null), data, batteries,
                Fakes.proxy(DeviceStore.class, null), notifier, settings).start();
    }
}
