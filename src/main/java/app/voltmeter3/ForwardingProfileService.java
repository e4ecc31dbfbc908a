/*
 * Forwards every store and service call it implements, unchanged, to a single ProfileStore
 * delegate, so a subclass overrides only what it needs. It does not implement getProfiles,
 * findProfile, findProfileByName or updateProfile, which is why it is abstract;
 * ProfileScopedService supplies them. It holds no state besides the delegate, so all results,
 * listener registrations and stored statistics live in the delegate.
 */
package app.voltmeter3;

import app.profile.WorkspaceProfileId;

import device.DeviceIdentifier;

import java.util.Optional;

import java.util.Collection;
import java.util.List;

public abstract class ForwardingProfileService implements ProfileService, ProfileStore {
    /**
     * Visible to subclasses so they can call the delegate directly, bypassing the forwarding
     * methods here.
     */
    protected final ProfileStore delegate;

    /**
     * The delegate is stored as given with no null check, so a null delegate fails with a
     * NullPointerException on the first forwarded call.
     */
    protected ForwardingProfileService(ProfileStore delegate) {
        this.delegate = delegate;
    }

    @Override
    public Optional<WorkspaceProfileId> findStoredProfile(String withProfileId) {
        return delegate.findStoredProfile(withProfileId);
    }

    @Override
    public void deleteStoredProfile(String identifier) {
        delegate.deleteStoredProfile(identifier);
    }

    @Override
    public void storeProfile(String forProfileName, WorkspaceProfileId withProfileId) {
        delegate.storeProfile(forProfileName, withProfileId);
    }

    @Override
    public void deleteProfile(String profileId) {
        delegate.deleteProfile(profileId);
    }

    /**
     * Looks up a device by name within the given workspace profile; ProfileScopedService builds
     * findProfileByName on this.
     */
    @Override
    public Optional<VoltmeterDevice> findStoredProfileFor(String profileName, WorkspaceProfileId profileId) {
            return delegate.findStoredProfileFor(profileName,profileId);
    }

    @Override
    public Collection<VoltmeterDevice> getStoredProfiles(WorkspaceProfileId forProfileId) {
        return delegate.getStoredProfiles(forProfileId);
    }

    /**
     * Energy-stat queries and saveEnergyStats pass through by device id, and the raw List results
     * are returned exactly as the delegate gives them.
     */
    @Override
    public List findEnergyStats(String deviceId, long toTimestamp) {
        return delegate.findEnergyStats(deviceId, toTimestamp);
    }

    @Override
    public List findEnergyStatsRange(String deviceId, long fromTimestamp) {
        return delegate.findEnergyStatsRange(deviceId, fromTimestamp);
    }

    @Override
    public Optional<VoltmeterDevice> findProfileByKey(DeviceIdentifier key) {
        return delegate.findProfileByKey(key);
    }

    @Override
    public void renameProfile(VoltmeterDevice entry, String oldName, String newName) {
        delegate.renameProfile(entry, oldName, newName);
    }

    @Override
    public Optional<String> findProfileOf(VoltmeterDevice profile) {
            return delegate.findProfileOf(profile);
    }

    @Override
    public void saveEnergyStats(String deviceId, long timestamp, int power) {
        delegate.saveEnergyStats(deviceId, timestamp, power);
    }

    @Override
    public VoltmeterDevice copyProfile(VoltmeterDevice overriddenEntry) {
        return delegate.copyProfile(overriddenEntry);
    }

    /**
     * Listeners are held by the delegate, not by this wrapper, so removeListener must reach the
     * same delegate that received addListener.
     */
    @Override
    public void addListener(ProfileListener listener) {
        delegate.addListener(listener);
    }

    @Override
    public void removeListener(ProfileListener listener) {
        delegate.removeListener(listener);
    }

    @Override
    public Optional<VoltmeterDevice> findProfileByKeyAndName(DeviceIdentifier newKey, String name) {
            return delegate.findProfileByKeyAndName(
            newKey, name);
    }
}
