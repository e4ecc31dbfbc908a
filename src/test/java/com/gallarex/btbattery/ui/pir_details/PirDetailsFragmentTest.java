/*
 * Checks the PIR sensor details screen in the running app: its title, subtitle and wake text, the
 * rename dialog opened from its menu, and its profile section. Each test stores a PIR directly in
 * the settings store and opens the screen with that PIR's logical id. It then acts through the UI
 * and reads the stored device back to confirm the change.
 */
package com.gallarex.btbattery.ui.pir_details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gallarex.btbattery.R;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import devices.model.ZalrevelPirDevice;

import app.profile.ProfileSummary;
import app.profile.WorkspaceProfileId;

import java.time.Duration;
import java.util.Optional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.MainScreen;

/**
 * The PIR sensor screen of the running app: the card's names and whether motion wakes the screen,
 * and the rename dialog its menu opens, whose name and screen switch are stored with the PIR and
 * shown on the screen, and its workspace profile picked in its profile section.
 */
@RunWith(RobolectricTestRunner.class)
public class PirDetailsFragmentTest {

    @Test
    public void thePirIsShownAndRenamedFromItsMenu() {
        MainScreen screen = MainScreen.start();
        ZalrevelPirDevice pir = storedPir(screen);
        PirDetailsFragment details = open(screen, pir);
        // The title shows the stored friendly name, and the subtitle shows the host device's name.
        assertEquals("Porch", screen.activity.get().getTitle().toString());
        assertEquals("PIR-03", ((TextView) details.requireView().findViewById(R.id.subtitle)).getText().toString());
        TextView wakes = details.requireView().findViewById(R.id.batteryText);
        assertEquals("Wakes the screen on motion", wakes.getText().toString());

        // The app's navigator lets a move through only a second after the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(screen.activity.get()).clickMenuItem(R.id.pir_details_action);
        shadowOf(Looper.getMainLooper()).idle();
        // The rename dialog opens filled with the current name; the name is then replaced with
        // padded text and the switch turned off before confirming.
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Porch", ((EditText) rename.findViewById(R.id.input)).getText().toString());
        ((EditText) rename.findViewById(R.id.input)).setText(" Garden gate ");
        ((CompoundButton) rename.findViewById(R.id.toggle)).setChecked(false);
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The device is read back from the store: the name is stored trimmed and the cleared
        // switch turns isScreenFired off. The same screen stays shown, with its title and the
        // wakes view updated in place.
        ZalrevelPirDevice stored = (ZalrevelPirDevice) screen.app.getSettingsStore().findDevice(pir.getLogicalId()).get();
        assertEquals("Garden gate", stored.getFriendlyName());
        assertFalse(stored.isScreenFired());
        assertEquals(details, screen.shown());
        assertEquals("Garden gate", screen.activity.get().getTitle().toString());
        assertEquals("Does not wake the screen", wakes.getText().toString());
    }

    @Test
    public void thePirIsPutInTheWorkspaceProfilePicked() {
        MainScreen screen = MainScreen.start();
        // updateProfile is given an UNSET id and returns the stored profile, whose id is the one
        // the PIR must end up under.
        ProfileSummary boat = screen.app.getSyncManager().updateProfile(new ProfileSummary(WorkspaceProfileId.UNSET, "Boat", 0));
        ZalrevelPirDevice pir = storedPir(screen);
        PirDetailsFragment details = open(screen, pir);

        MainScreen.pickProfile(details, "Boat");

        // lookupStatus yields the profile the PIR is stored under.
        assertEquals(Optional.of(boat.getProfileId()), screen.app.getSettingsStore().lookupStatus(pir.getLogicalId()));
    }

    /** A PIR sensor "Porch" the app has stored. */
    private static ZalrevelPirDevice storedPir(MainScreen screen) {
        // register returns the stored PIR, and open passes on that PIR's logical id, not the
        // builder's.
        return screen.app.getSettingsStore().register(ZalrevelPirDevice.builder().withIdentifier("")
                .withFriendlyName("Porch").withHost(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE)
                        .deviceAddress("AA:BB:CC:DD:EE:03").name("PIR-03").type(PhysicalDeviceType.ZalrevelPir).build())
                .build());
    }

    /**
     * The screen receives the PIR under the "pir_id" argument.
     */
    private static PirDetailsFragment open(MainScreen screen, ZalrevelPirDevice pir) {
        Bundle args = new Bundle();
        args.putString("pir_id", pir.getLogicalId());
        return screen.open(R.id.pirDetailsFragment, args);
    }
}
