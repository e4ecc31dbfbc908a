package profiles;

import java.util.function.Function;

import app.profile.ProfileSummary;

/**
 * Raw Function from a workspace profile to the name a list shows for it.
 */
public final class ProfileToTitle implements Function {

    @Override
    public Object apply(Object profile) {
        return ((ProfileSummary) profile).getName();
    }
}
