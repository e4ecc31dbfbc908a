package app.battery.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import app.battery.wizard.ResourceFormatter;
import app.braromex.ControllerService;
import app.braromex.PeldevikControllerProfile;

import com.gallarex.btbattery.dao.DatabaseHolder;
import com.gallarex.btbattery.services.PreferencesSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The charging profile editor over the app's database: voltages are entered for the chosen system
 * voltage (ratio 1x..4x) and stored per 12 V; the profile is saved only when a value changes.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargingProfileSettingsTest {

    @Test
    public void voltageEnteredAtTwentyFourVoltsIsStoredPerTwelveVolts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        holder.initializeAsync(null).get();
        ControllerService store = (ControllerService) holder.createMultiplexedRepository();
        String id = store.saveProfile(PeldevikControllerProfile.newBuilder().setName("Gel").setBoostChargeVoltage(14200).build());
        int profiles = store.listProfiles().size();
        // Ratio offset 1 is the 2x (24 V) system.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("pref_voltage_ratio", 1).commit();
        ControllerProfilePrefs prefs = new ControllerProfilePrefs(store, new PreferencesSettings(context),
                (PeldevikControllerProfile) store.findProfile(id).get());

        assertEquals(28400, prefs.getInt("pref_controller_profile_boost_charge_voltage", 0));
        prefs.setInt("pref_controller_profile_boost_charge_voltage", 28800);
        prefs.setString("pref_controller_profile_name", "Gel 2");

        PeldevikControllerProfile saved = (PeldevikControllerProfile) store.findProfile(id).get();
        assertEquals(14400, saved.getBoostChargeVoltage());
        assertEquals("Gel 2", saved.getName());
        // The edits update the stored profile; none is added.
        assertEquals(profiles, store.listProfiles().size());
    }
}
