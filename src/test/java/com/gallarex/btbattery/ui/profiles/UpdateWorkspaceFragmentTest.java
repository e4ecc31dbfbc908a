package com.gallarex.btbattery.ui.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.gallarex.btbattery.R;

import app.profile.ProfileSummary;
import app.profile.WorkspaceProfileId;

import com.gallarex.btbattery.ui.common.ParcelableWorkspaceProfileId;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import testsupport.MainScreen;

/**
 * Workspace profiles: the user opens a new profile from the profiles page, names it, picks the
 * maxi cards and saves; the profile is stored and the screen leaves. Leaving an edit unsaved asks
 * first and keeps the stored profile. A profile picked in the drawer is the active one until it is
 * removed from the profiles page.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateWorkspaceFragmentTest {

    @Test
    public void newProfileIsStoredWithItsNameAndCardSize() {
        MainScreen screen = MainScreen.start();
        screen.open(R.id.workspaceProfilesFragment, null);
        Bundle args = new Bundle();
        args.putParcelable("workspace_profile_id", null);
        UpdateWorkspaceFragment editor = screen.open(R.id.updateWorkspaceFragment, args);

        EditText name = editor.requireView().findViewById(R.id.cardsInput);
        name.setText("Boat");
        editor.requireView().findViewById(R.id.maxiCard).performClick();
        // Save is throttled against taps within a second of the last one (or of the boot).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.save_profile));
        shadowOf(Looper.getMainLooper()).idle();

        List<ProfileSummary> profiles = new ArrayList<>(screen.app.getSyncManager().getAllProfiles());
        ProfileSummary saved = profiles.get(profiles.size() - 1);
        assertEquals("Boat", saved.getName());
        assertEquals(2, saved.getRank());
        assertEquals(R.id.workspaceProfilesFragment, screen.nav().getCurrentDestination().getId());
    }

    @Test
    public void aProfilePickedInTheDrawerIsActiveUntilItIsRemoved() {
        MainScreen screen = MainScreen.start();
        ProfileSummary boat = screen.app.getSyncManager().updateProfile(new ProfileSummary(WorkspaceProfileId.UNSET, "Boat", 1));
        int item = (int) boat.getProfileId().getIId();
        Menu drawer = ((NavigationView) screen.activity.get().findViewById(R.id.navigationView)).getMenu();
        assertEquals("Boat", drawer.findItem(item).getTitle().toString());

        // The app's navigator lets a move through only a second after the one before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(boat.getProfileId(), screen.app.getAlarmScheduler().getCurrentProfileId().get());

        RecyclerView list = screen.open(R.id.workspaceProfilesFragment, null).requireView().findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView
                .findViewById(R.id.toolbarButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(screen.app.getSyncManager().containsProfile(boat.getProfileId()));
        assertFalse(screen.app.getAlarmScheduler().getCurrentProfileId().isPresent());
        assertNull(drawer.findItem(item));
        // With the active profile gone, back leads to all devices.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.activity.get().getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.devicesFragment, screen.nav().getCurrentDestination().getId());
    }

    @Test
    public void anUnsavedRenameIsDiscardedOnlyAfterTheUserConfirms() {
        MainScreen screen = MainScreen.start();
        ProfileSummary boat = screen.app.getSyncManager().updateProfile(new ProfileSummary(WorkspaceProfileId.UNSET, "Boat", 1));
        screen.open(R.id.workspaceProfilesFragment, null);
        Bundle args = new Bundle();
        args.putParcelable("workspace_profile_id", ParcelableWorkspaceProfileId.from(boat.getProfileId()));
        UpdateWorkspaceFragment editor = screen.open(R.id.updateWorkspaceFragment, args);
        EditText name = editor.requireView().findViewById(R.id.cardsInput);
        assertEquals("Boat", name.getText().toString());
        name.setText("Van");

        // Back is throttled against taps within a second of the last one (or of the boot).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.activity.get().getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.discardUpdateWorkspaceDialogFragment, screen.nav().getCurrentDestination().getId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.id.workspaceProfilesFragment, screen.nav().getCurrentDestination().getId());
        assertEquals("Boat", screen.app.getSyncManager().findProfile(boat.getProfileId()).map(p -> ((ProfileSummary) p).getName()).get());
    }
}
