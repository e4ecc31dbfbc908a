/*
 * Immutable state of the profile list screen: the raw list of profile summaries to show and
 * whether the active profile was removed. The builder falls back to an empty list and false for
 * values never set, and a null list is rejected both in setProfiles and in the constructor.
 */
package app.workspace.profiles;

import java.util.Collections;
import java.util.List;

public class WorkspaceProfilesViewState {
    private final List profiles;
    private final boolean isActiveProfileRemoved;

    WorkspaceProfilesViewState(List profiles, boolean isActiveProfileRemoved) {
        if (profiles == null) {
            throw new NullPointerException("profiles is marked non-null but is null");
        }
        // The list reference is stored as given, so a later change to that list shows through this
        // state.
        this.profiles = profiles;
        this.isActiveProfileRemoved = isActiveProfileRemoved;
    }

    private static List defaultProfiles() {
        // Collections.emptyList is immutable, so adding to getProfiles() of a default state throws
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    private static boolean defaultActiveProfileRemoved() {
        return false;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List getProfiles() {
        return profiles;
    }

    public boolean isActiveProfileRemoved() {
        return isActiveProfileRemoved;
    }

    public Builder toBuilder() {
        return new Builder().setProfiles(profiles).setActiveProfileRemoved(isActiveProfileRemoved);
    }

    public static class Builder {
        /**
         * Each Set flag records an explicit call, letting build tell an unset field from one set
         * to its zero value.
         */
        private boolean profilesSet;
        private List profiles;
        private boolean activeProfileRemovedSet;
        private boolean isActiveProfileRemoved;

        Builder() {}

        public WorkspaceProfilesViewState build() {
            // unset values fall back to their defaults
            List profiles = profilesSet ? this.profiles : defaultProfiles();
            boolean isActiveProfileRemoved = activeProfileRemovedSet ? this.isActiveProfileRemoved : defaultActiveProfileRemoved();
            return new WorkspaceProfilesViewState(profiles, isActiveProfileRemoved);
        }

        public Builder setActiveProfileRemoved(boolean isActiveProfileRemoved) {
            this.isActiveProfileRemoved = isActiveProfileRemoved;
            activeProfileRemovedSet = true;
            return this;
        }

        public Builder setProfiles(List profiles) {
            if (profiles == null) {
                throw new NullPointerException("profiles is marked non-null but is null");
            }
            this.profiles = profiles;
            profilesSet = true;
            return this;
        }

        @Override
        public String toString() {
            // Prints the raw builder fields, which show null and false where build would apply the
            // defaults.
            return "WorkspaceProfilesContract.ViewState.ViewStateBuilder(profiles$value=" + profiles
                    + ", isActiveProfileRemoved$value=" + isActiveProfileRemoved + ")";
        }
    }
}
