package app.peldevik;

import app.braromex.ControllerDelegate;
import app.braromex.ControllerStore;
import app.profile.WorkspaceProfileId;

import java.util.Collection;
import java.util.Optional;

/**
 * Binds one workspace profile at construction. The controller and group reads that the delegate
 * answers for all profiles go to its per-profile counterparts with that profile; every other call
 * is forwarded unscoped by ControllerDelegate.
 */
public final class ProfileScopedControllerStore extends ControllerDelegate {
    private final WorkspaceProfileId profile;

    public ProfileScopedControllerStore(WorkspaceProfileId profile, ControllerStore delegate) {
        super(delegate);
        this.profile = profile;
    }

    /**
     * The controllers that belong to no group.
     */
    @Override
    public Collection listIdentifiers() {
        return delegate.listAll(profile);
    }

    @Override
    public Collection listAllKeys() {
        return delegate.listByFilter(profile);
    }

    @Override
    public Optional<app.braromex.PeldevikController> findNamedKey(String controllerId) {
        return delegate.findIfAbsent(controllerId, profile);
    }

    @Override
    public Optional findByPath(String groupId) {
        return delegate.getOrCreate(groupId, profile);
    }

    @Override
    public Collection listEntries() {
        return delegate.listMatching(profile);
    }

    @Override
    public Optional findValue(String controllerId) {
        return delegate.findValue(controllerId);
    }
}
