/*
 * Builds the navigation action from the profile list to one profile's details: openProfile wraps
 * the id in an OpenProfileAction, whose fixed action id and one-entry argument bundle describe the
 * move.
 */
package app.settings.ui;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.gallarex.btbattery.R;

import java.util.Objects;

import navigation.Action;

/**
 * Directions from the charging-profile list (a settings page) to one profile's details.
 */
public abstract class ProfileListDirections {

    private ProfileListDirections() {
    }

    /**
     * The only way to create the action, as its constructor is private; a null id is kept and goes
     * into the bundle as null.
     */
    public static OpenProfileAction openProfile(String profileId) {
        return new OpenProfileAction(profileId);
    }

    /**
     * Opens the details of the profile with this unique id, which goes under "peldevik_profile_id".
     */
    public static class OpenProfileAction implements Action {
        private final String profileId;

        private OpenProfileAction(String profileId) {
            this.profileId = profileId;
        }

        public String getProfileId() {
            return profileId;
        }

        @Override
        public int getActionId() {
            return R.id.openProfile;
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            // A new Bundle on each call, so a caller changing it does not affect later calls.
            Bundle arguments = new Bundle();
            arguments.putString("peldevik_profile_id", profileId);
            return arguments;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof OpenProfileAction && Objects.equals(((OpenProfileAction) other).profileId, profileId);
        }

        @Override
        public int hashCode() {
            // The action id is the same for every instance, so two actions that are equal by
            // profileId still hash alike.
            return Objects.hash(profileId, getActionId());
        }
    }
}
