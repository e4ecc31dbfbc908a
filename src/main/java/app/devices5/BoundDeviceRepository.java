/*
 * Scopes a device repository to one workspace profile. Listing and switcher lookup pass the fixed
 * profile id to the delegate, and every other call goes through the inherited unscoped forwarding.
 */
package app.devices5;

import app.profile.WorkspaceProfileId;

import java.util.Optional;

import java.util.Collection;

public final class BoundDeviceRepository extends DelegatingDeviceRepository {

    private final WorkspaceProfileId profileId;

    public BoundDeviceRepository(WorkspaceProfileId profileId, DeviceLookup lookup) {
        super(lookup);
        this.profileId = profileId;
    }

    @Override
    public Collection getAll() {
        return this.delegate.getAllInProfile(profileId);
    }

    @Override
    public Optional findSwitcherFor(String logicalId) {
        return this.delegate.findSwitcherInProfile(logicalId, profileId);
    }
}
