/*
 * Value holding the profile list for the view and the selected entry, built through
 * WorkspaceProfileStateBuilder. Neither field may be null: both builder setters and the
 * constructor throw NullPointerException on null. toBuilder copies the current values into a new
 * builder, so a caller can change one field and build a new state. The list is stored as the
 * reference it was given.
 */
package app.workspace.profile;

import java.util.Collections;
import java.util.List;

import app.profile.ProfileSummary;

public class WorkspaceProfileState {
    private final List<ProfileSummary> profiles;
    private final ProfileSummary selectedProfile;

    WorkspaceProfileState(List<ProfileSummary> profiles, ProfileSummary selectedProfile) {
        if (profiles == null) {
            throw new NullPointerException("profiles is marked non-null but is null");
        } else if (selectedProfile == null) {
            throw new NullPointerException("selectedProfile is marked non-null but is null");
        } else {
            this.profiles = profiles;
            this.selectedProfile = selectedProfile;
        }
    }

    /**
     * This empty list is used when profiles was never called on the builder.
     */
    private static List<ProfileSummary> defaultProfiles() {
        return Collections.emptyList();
    }

    public static WorkspaceProfileStateBuilder builder() {
        return new WorkspaceProfileStateBuilder();
    }

    public List<ProfileSummary> getProfiles() {
        return this.profiles;
    }

    public ProfileSummary getSelectedProfile() {
        return this.selectedProfile;
    }

    public WorkspaceProfileStateBuilder toBuilder() {
        // The new builder starts with both fields already set, so building it unchanged gives an
        // equal pair of values.
        return (new WorkspaceProfileStateBuilder()).profiles(this.profiles).selectedProfile(this.selectedProfile);
    }

    public static class WorkspaceProfileStateBuilder {
        private List<ProfileSummary> profiles;
        /**
         * Records that profiles was called. Without it, build substitutes the empty default list.
         */
        private boolean profilesSet;
        private ProfileSummary selectedProfile;

        WorkspaceProfileStateBuilder() {}

        public WorkspaceProfileState build() {
            List<ProfileSummary> profiles = this.profiles;
            if (!this.profilesSet) {
                profiles = WorkspaceProfileState.defaultProfiles();
            }

            // selectedProfile has no default. Building without setting it passes null to the
            // constructor, which throws NullPointerException.
            return new WorkspaceProfileState(profiles, this.selectedProfile);
        }

        public WorkspaceProfileState.WorkspaceProfileStateBuilder profiles(List<ProfileSummary> profiles) {
            if (profiles == null) {
                throw new NullPointerException("profiles is marked non-null but is null");
            } else {
                this.profiles = profiles;
                this.profilesSet = true;
                return this;
            }
        }

        public WorkspaceProfileState.WorkspaceProfileStateBuilder selectedProfile(ProfileSummary selectedProfile) {
            if (selectedProfile == null) {
                throw new NullPointerException("selectedProfile is marked non-null but is null");
            } else {
                this.selectedProfile = selectedProfile;
                return this;
            }
        }

        @Override
        public String toString() {
            return "WorkspaceProfileUpdateContract.ViewState.ViewStateBuilder(profiles$value=" + this.profiles + ", selectedProfile=" + this.selectedProfile + ")";
        }
    }
}
