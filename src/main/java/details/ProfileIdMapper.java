package details;

import java.util.function.Function;

import app.profile.ProfileSummary;

/**
 * Raw Function from a workspace profile to its id. Anything that is not a ProfileSummary throws
 * ClassCastException.
 */
public final class ProfileIdMapper implements Function {

    @Override
    public Object apply(Object profile) {
        return ((ProfileSummary) profile).getProfileId();
    }
}
