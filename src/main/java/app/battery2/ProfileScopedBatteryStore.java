/*
 * Binds one WorkspaceProfileId to a ProfileBatteryStore. The five methods ForwardingBatteryStore
 * leaves abstract become the delegate's profile-taking calls with that profile, while every other
 * call is forwarded without it.
 */
package app.battery2;

import app.profile.WorkspaceProfileId;

import java.util.Optional;

import java.util.Collection;

public final class ProfileScopedBatteryStore extends ForwardingBatteryStore {
    /**
     * Stored as given and never null-checked here; it is passed unchanged on each scoped call.
     */
    private final WorkspaceProfileId profile;

    public ProfileScopedBatteryStore(WorkspaceProfileId profile, ProfileBatteryStore delegate) {
        super(delegate);
        this.profile = profile;
    }

    @Override
    public Collection listDevices() {
        return delegate.listDevicesOf(profile);
    }

    @Override
    public Collection listDeviceGroups() {
        return delegate.listDeviceGroupsOf(profile);
    }

    @Override
    public Collection listGroups() {
        return delegate.listGroupsOf(profile);
    }

    @Override
    public Optional findGroupInProfile(String groupId) {
        return delegate.findGroupOf(groupId, profile);
    }

    @Override
    public Optional findDeviceInProfile(String localId) {
        return delegate.findDeviceOf(localId, profile);
    }
}
