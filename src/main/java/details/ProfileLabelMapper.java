package details;

import java.util.function.Function;

import app.profile.WorkspaceProfileId;

/**
 * Raw Function from a workspace profile id to its number, the value the settings store keeps.
 */
public final class ProfileLabelMapper implements Function {

    @Override
    public Object apply(Object profileId) {
        return ((WorkspaceProfileId) profileId).getIId();
    }
}
