package com.gallarex.btbattery.ui.peldevik_details;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import androidx.preference.ListPreference;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.PeldevikStandIn;

import app.braromex.ControllerStore;
import app.braromex.PeldevikController;
import app.braromex.PeldevikControllerSettings;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.Looping;
import testsupport.MainScreen;

/**
 * Controller settings: the user picks another charging profile for a connected Peldevik; the
 * profile goes to the controller and stays in the stored settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PeldeVikControllerSettingsFragmentTest {

    @Test
    public void chosenProfileIsWrittenToTheController() {
        MainScreen screen = MainScreen.start();
        PeldevikStandIn standIn = new PeldevikStandIn("C0:00:00:00:05:21", "Peldevik", false);
        String id = addController(screen, standIn);

        PeldeVikControllerSettingsFragment settings = open(screen, id);
        ListPreference profile = settings.findPreference("peldevik_controller_profile");
        // The write count is read before the pick, so the wait below passes only on a write that
        // comes after it and not on a start-up write.
        int writes = standIn.writes;
        choose(profile, "profile-id-gel");
        // Looping.until retries until all three hold together: a newer write, register 0x9000
        // reading 2, and the stored record holding the gel profile.
        Looping.until(() -> standIn.writes > writes && standIn.registers.get(0x9000) == 2
                && "profile-id-gel".equals(screen.app.getControllerStore().tryGet(id).get().getControllerProfileId()));

        assertEquals("profile-id-gel", profile.getValue());
    }

    @Test
    public void profileIsPutBackWhenTheControllerIsGone() {
        MainScreen screen = MainScreen.start();
        PeldevikStandIn standIn = new PeldevikStandIn("C0:00:00:00:05:22", "Peldevik", false);
        String id = addController(screen, standIn);
        PeldeVikControllerSettingsFragment settings = open(screen, id);
        ListPreference profile = settings.findPreference("peldevik_controller_profile");
        // This value is captured before the link drops. The failed save must leave both the
        // preference and the stored record at it.
        String before = profile.getValue();

        standIn.answering = false;
        standIn.dropLink();
        choose(profile, "profile-id-gel");
        // The toast marks the end of the failed save, so the checks below run only after the app
        // has given up.
        Looping.until(() -> ShadowToast.getLatestToast() != null);

        assertEquals(before, profile.getValue());
        assertEquals(before, screen.app.getControllerStore().tryGet(id).get().getControllerProfileId());
        assertEquals(screen.app.getString(R.string.peldevik_settings_save_failed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The controller as discovery leaves it: stored with its settings, its host pinned, the session
     * through its start-up.
     */
    static String addController(MainScreen screen, PeldevikStandIn standIn) {
        standIn.switchOn();
        ControllerStore controllers = screen.app.getControllerStore();
        // The logical id used by every later step comes from the record that withSettings returns,
        // not from the builder, whose identifier is empty.
        PeldevikController saved = controllers.withSettings(PeldevikController.builder()
                .identifier("")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE)
                        .deviceAddress(standIn.address).name(standIn.name).type(PhysicalDeviceType.Peldevik).build())
                .friendlyName("Roof").build(), PeldevikControllerSettings.newBuilder().build());
        PhysicalDevice host = ((Collection<PhysicalDevice>) screen.app.getBatteryMonitor().getAll()).stream()
                .filter(device -> device.deviceAddress().equals(standIn.address)).findFirst().get();
        screen.app.getNetworkClient().setPinned(host, true);
        // The last start-up step turns the load off on boot; the app has taken the controller's
        // settings: its lead battery type 1 is the sealed profile.
        Looping.until(() -> standIn.registers.containsKey(0x906A) && "profile-id-sealed".equals(controllers.tryGet(saved.getLogicalId()).get().getControllerProfileId()));
        return saved.getLogicalId();
    }

    static PeldeVikControllerSettingsFragment open(MainScreen screen, String controllerId) {
        Bundle args = new Bundle();
        args.putString("peldevik_controller_id", controllerId);
        return screen.open(R.id.peldevikControllerSettingsFragment, args);
    }

    /**
     * What the list dialog does with the picked entry.
     */
    static void choose(ListPreference preference, String value) {
        // callChangeListener returns false when the fragment's listener rejects the value.
        // setValue runs only on true, so a rejected pick leaves the preference as it was.
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
    }
}
