package mapping;

import app.workspace.Profile;
import app.workspace.ProfileConverter;

import java.util.function.Function;

/**
 * Stream map adapter that turns a stored workspace profile row into its ProfileSummary; other
 * input throws ClassCastException.
 */
public final class ProfileSummaryMapper implements Function {
    @Override
    public final Object apply(Object profile) {
        return ProfileConverter.toEntity((Profile) profile);
    }
}
