package app.workspace.profile;

import java.util.function.Function;

import app.profile.ProfileSummary;

/**
 * The sort key of a stored profile in the picker: its profile id, so profiles keep the order in
 * which they were created.
 */
public final class ProfileRankKey implements Function<ProfileSummary, Long> {
    @Override
    public Long apply(ProfileSummary profile) {
        return WorkspaceProfilePresenter.profileIdOf(profile);
    }
}
