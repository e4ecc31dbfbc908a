/*
 * Binds a ProfileStore to one workspace profile: getProfiles and findProfileByName pass that fixed
 * profile id to the delegate's stored-profile lookups, while findProfile and updateProfile go to
 * the delegate without the profile scope.
 */
package app.voltmeter3;

import app.profile.WorkspaceProfileId;

import device.DeviceIdentifier;

import java.util.Optional;

import java.util.Collection;

public final class ProfileScopedService extends ForwardingProfileService {
    private final WorkspaceProfileId profile;

    public ProfileScopedService(WorkspaceProfileId profile, ProfileStore delegate) {
        super(delegate);
        this.profile = profile;
    }

    @Override
    public Collection<VoltmeterDevice> getProfiles() {
        // Goes through the inherited getStoredProfiles, which forwards to the delegate.
        return getStoredProfiles(profile);
    }

    @Override
    public Optional<VoltmeterDevice> findProfile(String withName) {
        return delegate.findProfile(withName);
    }

    @Override
    public Optional<VoltmeterDevice> findProfileByName(String name) {
        return delegate.findStoredProfileFor(name, profile);
    }

    @Override
    public void updateProfile(String name, DeviceIdentifier key) {
        delegate.updateProfile(name, key);
    }
}
