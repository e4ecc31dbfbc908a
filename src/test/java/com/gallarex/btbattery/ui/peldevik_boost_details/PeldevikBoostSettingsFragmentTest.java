package com.gallarex.btbattery.ui.peldevik_boost_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.preference.ListPreference;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.stubs.ble.BoostStandIn;

import app.braromex.ControllerStore;
import app.braromex.PeldevikBoostSettings;
import app.braromex.PeldevikController;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Looping;
import testsupport.MainScreen;

/**
 * Boost settings: the user picks the gel profile for a connected Peldevik Boost; the controller
 * gets the gel battery type and the stored settings keep the profile. A profile of no battery type
 * (AGM) goes to the controller as a whole settings block.
 */
@RunWith(RobolectricTestRunner.class)
public class PeldevikBoostSettingsFragmentTest {

    private final BoostStandIn standIn = new BoostStandIn("C0:00:00:00:08:21", "M-4820CUK");
    private ControllerStore controllers;
    private PeldevikController saved;
    private PeldevikBoostSettingsFragment settings;

    @Test
    public void chosenProfileIsWrittenToTheBoost() {
        ListPreference profile = choose("profile-id-gel");
        // Gel is battery type 3 on the Boost.
        Looping.until(() -> standIn.registers.get(0x0203) == 3);
        // The save ends when its progress dialog goes.
        Looping.until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        assertEquals("profile-id-gel", profile.getValue());
        assertEquals("profile-id-gel", controllers.findFirstMatch(saved.getLogicalId()).get().getProfileId());
    }

    @Test
    public void profileOfNoBatteryTypeWritesItsWholeSettingsBlock() {
        choose("profile-id-agm");
        // AGM is no battery type of the Boost (0): its settings go out as a block, with no minimum
        // charge temperature, as AGM has none.
        Looping.until(() -> standIn.registers.get(0x0203) == 0 && !ShadowDialog.getLatestDialog().isShowing());

        assertEquals(0, (int) standIn.registers.get(0x0202 + 13));
        assertEquals("profile-id-agm", controllers.findFirstMatch(saved.getLogicalId()).get().getProfileId());
        assertTrue(settings.findPreference("peldevik_boost_system_voltage_type").isEnabled());
    }

    /** Picks the profile in the settings of a connected Peldevik Boost, as the user does. */
    private ListPreference choose(String profileId) {
        MainScreen screen = MainScreen.start();
        standIn.switchOn();
        controllers = screen.app.getControllerStore();
        saved = controllers.withBoostSettings(PeldevikController.builder()
                .identifier("")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE)
                        .deviceAddress(standIn.address).name(standIn.name).type(PhysicalDeviceType.PeldevikBoost).build())
                .friendlyName("Van").build(), PeldevikBoostSettings.builder().controllerProfileId("profile-id-agm").build());
        PhysicalDevice host = ((Collection<PhysicalDevice>) screen.app.getBatteryMonitor().getAll()).stream()
                .filter(device -> device.deviceAddress().equals(standIn.address)).findFirst().get();
        screen.app.getNetworkClient().setPinned(host, true);

        // The app has taken the connected controller's settings: its battery type 1 is the flooded
        // profile.
        Looping.until(() -> "profile-id-flooded".equals(controllers.findFirstMatch(saved.getLogicalId()).get().getProfileId()));
        Bundle args = new Bundle();
        args.putString("boost_id", saved.getLogicalId());
        settings = screen.open(R.id.peldevikBoostSettingsFragment, args);
        ListPreference profile = settings.findPreference("peldevik_boost_profile");
        if (profile.callChangeListener(profileId)) {
            profile.setValue(profileId);
        }
        return profile;
    }
}
