/*
 * Exercises the profile repository of a freshly initialized database under Robolectric. Each test
 * builds a DatabaseHolder, waits for its asynchronous initialization and then uses the repository
 * it creates. The first test creates, renames and removes a profile, and the second expects an
 * update under an id that was never issued to throw.
 */
package com.gallarex.btbattery.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.battery.wizard.ResourceFormatter;
import app.profile.ProfileRepository;
import app.profile.ProfileSummary;
import app.profile.WorkspaceProfileId;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Workspace profiles: created with a new id, renamed, removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WorkspaceProfilesTest {

    @Test
    public void profileIsCreatedRenamedAndRemoved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        // Waiting on the returned result before creating the repository keeps every call below off
        // a database that is still being set up.
        holder.initializeAsync(null).get();
        ProfileRepository profiles = holder.createEventRepository();
        assertFalse(profiles.hasProfiles());

        // Saving a summary whose id is UNSET creates the profile, and the returned summary carries
        // the newly assigned id.
        ProfileSummary created = profiles.updateProfile(new ProfileSummary(WorkspaceProfileId.UNSET, "Boat", 0));
        assertNotEquals(WorkspaceProfileId.UNSET, created.getProfileId());
        // Saving again under the assigned id renames the profile rather than adding one, as the
        // single-entry list below confirms.
        profiles.updateProfile(new ProfileSummary(created.getProfileId(), "Caravan", 0));

        List<ProfileSummary> all = new ArrayList<>(profiles.getAllProfiles());
        assertEquals(1, all.size());
        assertEquals(created.getProfileId(), all.get(0).getProfileId());
        assertEquals("Caravan", all.get(0).getName());

        profiles.removeProfile(created.getProfileId());
        assertFalse(profiles.containsProfile(created.getProfileId()));
        assertTrue(profiles.getAllProfiles().isEmpty());
    }

    @Test(expected = IllegalArgumentException.class)
    public void renamingAnUnknownProfileFails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHolder holder = new DatabaseHolder(context, new ResourceFormatter(context.getResources()));
        holder.initializeAsync(null).get();

        // The database is empty, so id 42 has no profile to rename and the update must throw
        // IllegalArgumentException.
        holder.createEventRepository().updateProfile(new ProfileSummary(WorkspaceProfileId.of(42), "Boat", 0));
    }
}
