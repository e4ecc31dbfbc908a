/*
 * A Function that finds, in a fixed list of ProfileSummary items, the first one whose id equals
 * the given WorkspaceProfileId, by delegating to WorkspaceProfilePresenter.findProfile. bindView
 * uses it inside Optional.flatMap to resolve the current selection.
 */
package app.workspace.profile;

import java.util.Optional;

import java.util.List;
import java.util.function.Function;

import app.profile.ProfileSummary;
import app.profile.WorkspaceProfileId;

public final class ProfileLookup implements Function<WorkspaceProfileId, Optional<ProfileSummary>> {
    public final List<ProfileSummary> profiles;

    public ProfileLookup(List<ProfileSummary> profiles) {
        this.profiles = profiles;
    }

    @Override
    public final Optional<ProfileSummary> apply(WorkspaceProfileId arg) {
        return WorkspaceProfilePresenter.findProfile(profiles, arg);
    }
}
