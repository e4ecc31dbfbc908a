package app.devicesync;

import app.profile.WorkspaceProfileId;

import java.util.function.Function;

/**
 * Raw Function that turns a stored workspace profile id (a Long) into its WorkspaceProfileId.
 * Other input fails the cast.
 */
public final class IdConverter implements Function {

    @Override
    public final Object apply(Object id) {
        return WorkspaceProfileId.of((Long) id);
    }
}
