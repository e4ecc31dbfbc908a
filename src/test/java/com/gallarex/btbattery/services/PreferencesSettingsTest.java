/*
 * Checks PreferencesSettings against the app's default shared preferences under Robolectric. It
 * reads the levels of alarms 1 and 2 first with nothing stored, then after writing the keys the
 * settings screen uses. It also checks that a generated hub label keeps the same value from one
 * instance to the next.
 */
package com.gallarex.btbattery.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings the alarms read: the two low-level alarms as the settings screen stores them
 * (switch and a percentage string, defaults from resources), and the hub name made once.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The test writes through this instance and reads through PreferencesSettings, so both must
     * use the default preferences file.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void alarmLevelsAsTheSettingsScreenStoresThem() {
        PreferencesSettings settings = new PreferencesSettings(context);
        // Nothing is stored yet, so the levels come from defaults: 20 for alarm 1 and 10 for alarm
        // 2.
        assertEquals(20, settings.getLevel(1));
        assertEquals(10, settings.getLevel(2));

        // commit writes synchronously, so the reads below already see the new values.
        preferences.edit().putString("pref_alarm1_level", "15").putString("pref_alarm2_level", " ")
                .putBoolean("pref_alarm2_enabled", false).commit();

        assertEquals(15, settings.getLevel(1));
        // A blank string reads as 0, not as alarm 2's default of 10.
        assertEquals(0, settings.getLevel(2));
        assertFalse(settings.isSupported(2));
    }

    @Test
    public void hubNameIsMadeOnceAndKept() {
        String name = new PreferencesSettings(context).getLabel();

        // Expected form: four hex characters, first and last upper-case, middle two lower-case,
        // then " hub".
        assertTrue(name, name.matches("[0-9A-F][0-9a-f]{2}[0-9A-F] hub"));
        // A new instance returns the same label, so it is not made anew per instance.
        assertEquals(name, new PreferencesSettings(context).getLabel());
    }
}
