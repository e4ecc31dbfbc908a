/*
 * Base for repositories that wrap a DeviceLookup, forwarding every lookup, update and listener
 * call unchanged to the delegate. getAll and findSwitcherFor are left abstract, so each subclass
 * decides how listing and switcher lookup are scoped. The interface defaults
 * findSwitcherController, addListener and removeListener also reach the delegate, through find and
 * the removal-listener methods.
 */
package app.devices5;

import app.profile.WorkspaceProfileId;

import device.DeviceIdentifier;

import java.util.Optional;

import java.util.Collection;

public abstract class DelegatingDeviceRepository implements DeviceRepository, DeviceLookup {

    /**
     * Shared with subclasses, which call its profile-scoped methods directly.
     */
    protected final DeviceLookup delegate;

    protected DelegatingDeviceRepository(DeviceLookup delegate) {
        this.delegate = delegate;
    }

    @Override
    public Optional find(String deviceId) {
        // Forwarding adds no checks, so null ids and empty results behave exactly as the delegate
        // makes them.
        return delegate.find(deviceId);
    }

    @Override
    public Optional lookupDevice(String logicalId) {
        return delegate.lookupDevice(logicalId);
    }

    @Override
    public void forgetDevice(String logicalId) {
        delegate.forgetDevice(logicalId);
    }

    @Override
    public void attachHandler(String logicalId, WorkspaceProfileId profileId) {
        delegate.attachHandler(logicalId, profileId);
    }

    @Override
    public Optional findController(String ipAddress) {
        return delegate.findController(ipAddress);
    }

    @Override
    public Optional findDeviceMatching(DeviceIdentifier factory, String identifier) {
        return delegate.findDeviceMatching(factory, identifier);
    }

    @Override
    public void bindQuery(String ipAddress, DeviceIdentifier deviceId) {
        delegate.bindQuery(ipAddress, deviceId);
    }

    @Override
    public Optional findSwitcherInProfile(String logicalId, WorkspaceProfileId profileId) {
        // Forwarded with the caller's profile, so a subclass bound to one profile still exposes
        // this unbound form.
        return delegate.findSwitcherInProfile(logicalId, profileId);
    }

    @Override
    public Collection getAllInProfile(WorkspaceProfileId profileId) {
        return delegate.getAllInProfile(profileId);
    }

    @Override
    public void removeDevice(String deviceId) {
        delegate.removeDevice(deviceId);
    }

    @Override
    public SwitcherController updateController(SwitcherController controller) {
        return delegate.updateController(controller);
    }

    @Override
    public void updateCredentials(SwitcherController controller, String username, String password) {
        delegate.updateCredentials(controller, username, password);
    }

    @Override
    public void saveDevice(Switcher device) {
        delegate.saveDevice(device);
    }

    @Override
    public Optional findDeviceFor(SwitcherController controller) {
        return delegate.findDeviceFor(controller);
    }

    @Override
    public Optional findFirstMatching(DeviceIdentifier logicalId) {
        return delegate.findFirstMatching(logicalId);
    }

    @Override
    public Optional findWithIndex(String logicalId, int index) {
        return delegate.findWithIndex(logicalId, index);
    }

    @Override
    public void addRemovalListener(DeviceRepository.DeviceRemovalListener listener) {
        // Registration is kept by the delegate, and this wrapper holds no listener state of its
        // own.
        delegate.addRemovalListener(listener);
    }

    @Override
    public void removeRemovalListener(DeviceRepository.DeviceRemovalListener listener) {
        delegate.removeRemovalListener(listener);
    }
}
