/*
 * Uses a real DatabaseHolder over the Robolectric application. It blocks on initialization, stores
 * a boost controller with default settings and a named profile, then writes two string preferences
 * through BoostPrefs and reads the stored settings back.
 */
package app.battery.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.battery.wizard.ResourceFormatter;
import app.braromex.ControllerService;
import app.braromex.PeldevikBoostSettings;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerProfile;

import com.gallarex.btbattery.dao.DatabaseHolder;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The boost controller's settings screen store over the app's database: the chosen charging
 * profile and system voltage type (with the multiplier it implies) are saved for the controller.
 */
@RunWith(RobolectricTestRunner.class)
public class BoostSettingsTest {

    @Test
    public void profileAndVoltageTypeAreSavedForTheController() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        // get() waits for initialization to finish before any repository is created.
        holder.initializeAsync(null).get();
        ControllerService store = (ControllerService) holder.createMultiplexedRepository();
        PeldevikController boost = store.withBoostSettings(PeldevikController.builder()
                .identifier("")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE).deviceAddress("AA:BB:CC:DD:EE:0B")
                        .name("M-2420P").type(PhysicalDeviceType.PeldevikBoost).build())
                .build(), PeldevikBoostSettings.builder().build());
        // The id is taken from the controller that withBoostSettings returns, not from the
        // builder's input, and it is the key for both lookups below.
        String id = boost.getIdentifier();
        String lithium = store.saveProfile(PeldevikControllerProfile.newBuilder().setName("Lithium").build());
        // BoostPrefs starts from the settings currently stored for that id.
        BoostPrefs prefs = new BoostPrefs(boost, store.findFirstMatch(id).get(), store);

        prefs.setString("peldevik_boost_profile", lithium);
        // The voltage type arrives as the string "2" and is stored as the int 2, with a multiplier
        // of 2 alongside.
        prefs.setString("peldevik_boost_system_voltage_type", "2");

        PeldevikBoostSettings saved = store.findFirstMatch(id).get();
        assertEquals(lithium, saved.getControllerProfileId());
        assertEquals(2, saved.getSystemVoltageType());
        assertEquals(2, saved.getSystemVoltageMultiplier());
        // Reading through prefs returns the saved values as strings again.
        assertEquals(lithium, prefs.getString("peldevik_boost_profile", null));
        assertEquals("2", prefs.getString("peldevik_boost_system_voltage_type", null));
    }
}
