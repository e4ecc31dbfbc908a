package com.gallarex.btbattery.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.preference.EditTextPreference;

import com.gallarex.btbattery.R;

import app.braromex.ControllerStore;
import app.braromex.PeldevikControllerProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.MainScreen;

/**
 * Charging profiles: a copy of a built-in profile opened from the profiles page takes the voltage
 * and the charge cut-off temperature the user enters; the built-in profiles themselves stay
 * read-only, their fields shown under the ratio list.
 */
@RunWith(RobolectricTestRunner.class)
public class PeldevikProfileDetailsSettingsFragmentTest {

    @Test
    public void enteredBoostVoltageIsStoredInTheProfile() {
        MainScreen screen = MainScreen.start();
        ControllerStore profiles = screen.app.getControllerStore();
        PeldevikControllerProfile gel = profiles.findProfile("profile-id-gel").get();
        String copy = profiles.saveProfile(gel.toBuilder().setUniqueId("dummy").setName("My gel").build());

        PeldevikProfileDetailsSettingsFragment details = open(screen, copy);
        EditTextPreference boost = details.findPreference("pref_controller_profile_boost_charge_voltage");
        enter(boost, "14.6");

        assertEquals(14600, profiles.findProfile(copy).get().getBoostChargeVoltage());
        assertEquals(gel.getBoostChargeVoltage(), profiles.findProfile("profile-id-gel").get().getBoostChargeVoltage());

        // The charge cut-off is a temperature and reads as one.
        EditTextPreference cutOff = details.findPreference("pref_controller_profile_min_temp_charge_cut_off");
        enter(cutOff, "-5");
        assertEquals("-5.0 °", cutOff.getSummary().toString());
    }

    @Test
    public void builtInProfileCannotBeEdited() {
        MainScreen screen = MainScreen.start();

        PeldevikProfileDetailsSettingsFragment details = open(screen, "profile-id-gel");

        assertFalse(details.findPreference("pref_controller_profile_boost_charge_voltage").isSelectable());
        assertFalse(details.findPreference("pref_controller_profile_name").isSelectable());
        // Its fields show under the ratio list, with its name and the slope in millivolts.
        MainScreen.laidOut(details.requireView());
        assertTrue(details.getListView().getHeight() > 0);
        assertEquals("Gel", details.findPreference("pref_controller_profile_name").getSummary().toString());
        assertEquals("-3 mV", details.findPreference("pref_controller_profile_charge_compensation_inclination").getSummary().toString());
    }

    private static PeldevikProfileDetailsSettingsFragment open(MainScreen screen, String profileId) {
        Bundle args = new Bundle();
        args.putString("peldevik_profile_id", profileId);
        return screen.open(R.id.peldevikProfileDetailsSettingsFragment, args);
    }

    /**
     * What the preference's edit dialog does with the typed text.
     */
    private static void enter(EditTextPreference preference, String text) {
        if (preference.callChangeListener(text)) {
            preference.setText(text);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
