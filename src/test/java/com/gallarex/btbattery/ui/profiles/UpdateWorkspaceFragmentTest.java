package com.gallarex.btbattery.ui.profiles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.gallarex.btbattery.R;

import app.profile.ProfileSummary;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import testsupport.MainScreen;

/**
 * Workspace profiles: the user opens a new profile from the profiles page, names it, picks the
 * maxi cards and saves; the profile is stored and the screen leaves.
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
}
