/*
 * Checks what AnalyticsReporter sends to FirebaseAnalytics, read back from the FirebaseAnalytics
 * tag in Robolectric's ShadowLog. start() reports the stored card size as a user property, and
 * each onValue call logs one active_devices event.
 */
package com.gallarex.btbattery.services;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Analytics: the card size chosen in the settings goes out as a user property at start, and each
 * active-device count as its own event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnalyticsReporterTest {

    @Test
    public void reportsCardSizeAndActiveDevices() {
        Application context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the setting is stored before PreferencesSettings and
        // start() read it; the stored 1 is expected to appear as card_size=midi.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_group_card_size", 1).commit();
        AnalyticsReporter reporter = new AnalyticsReporter(FirebaseAnalytics.getInstance(context),
                new PreferencesSettings(context));

        reporter.start();
        reporter.onValue(2);
        // Repeating the same count shows that an unchanged value is still logged, for three
        // entries in all.
        reporter.onValue(2);

        List<String> logged = ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .map(log -> log.msg).collect(Collectors.toList());
        assertEquals(3, logged.size());
        assertEquals("user property card_size=midi", logged.get(0));
        assertEquals("event active_devices Bundle[{devices_count=2}]", logged.get(1));
        assertEquals(logged.get(1), logged.get(2));
    }
}
