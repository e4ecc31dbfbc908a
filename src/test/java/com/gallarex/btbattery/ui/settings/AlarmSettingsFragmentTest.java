/*
 * Checks validation for the two alarm level preferences by calling their change listeners
 * directly; each call accepts or rejects a value without storing it.
 */
package com.gallarex.btbattery.ui.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;

import com.gallarex.btbattery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The alarms settings page: an alarm level is a whole number from 0 to 99, or empty to clear it;
 * anything else is rejected and the stored level stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AlarmSettingsFragmentTest {

    @Test
    public void alarmLevelAcceptsOnlyWholeNumbersUpTo99() {
        // The plain activity gets the app theme before the fragment is added, and commitNow lets
        // findPreference find both levels right after.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        activity.setTheme(R.style.Theme_BtBattery);
        AlarmSettingsFragment page = new AlarmSettingsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        Preference level1 = page.findPreference("pref_alarm1_level");
        Preference level2 = page.findPreference("pref_alarm2_level");

        assertTrue(level1.callChangeListener("42"));
        assertTrue(level1.callChangeListener("0"));
        assertTrue(level2.callChangeListener("99"));
        assertTrue(level1.callChangeListener(""));
        // Edge cases: 100 is one past the top, -1 is below zero, and 5a is not a whole number.
        assertFalse(level1.callChangeListener("100"));
        assertFalse(level2.callChangeListener("-1"));
        assertFalse(level2.callChangeListener("5a"));
    }
}
