/*
 * Passes store calls on, unchanged, to a wrapped ProfileBatteryStore, so subclasses write only
 * what they change. It forwards every ProfileBatteryStore method and all BatteryStore methods
 * except listDevices, listDeviceGroups, listGroups, findGroupInProfile and findDeviceInProfile,
 * which stay abstract so a subclass decides how to scope them. Because every call lands on the
 * same delegate, wrappers sharing one delegate share its devices, groups, observers and listeners.
 */
package app.battery2;

import device.DeviceIdentifier;

import app.profile.WorkspaceProfileId;

import java.util.Optional;

import java.util.Collection;

public abstract class ForwardingBatteryStore implements BatteryStore, ProfileBatteryStore {
    /**
     * Visible to subclasses so they can call the delegate's profile-taking variants directly; the
     * constructor does not check it, so a null delegate fails with a NullPointerException only at
     * the first forwarded call.
     */
    protected final ProfileBatteryStore delegate;

    protected ForwardingBatteryStore(ProfileBatteryStore delegate) {
        this.delegate = delegate;
    }

    @Override
    public Collection listDevicesOf(WorkspaceProfileId profileId) {
        return delegate.listDevicesOf(profileId);
    }

    /**
     * Looks up by id alone, with no profile applied, even in a profile-scoped subclass;
     * findDeviceOf and findDeviceInProfile are the scoped forms.
     */
    @Override
    public Optional findDevice(String localId) {
        return delegate.findDevice(localId);
    }

    @Override
    public BatteryDevice updateDevice(BatteryDevice device) {
        return delegate.updateDevice(device);
    }

    @Override
    public Collection listMembersOfGroup(String groupId) {
        return delegate.listMembersOfGroup(groupId);
    }

    @Override
    public void updateDeviceDetails(BatteryDevice device, String first, String second) {
        delegate.updateDeviceDetails(device, first, second);
    }

    @Override
    public void removeDevice(String logicalId) {
        delegate.removeDevice(logicalId);
    }

    @Override
    public void renameDevice(String logicalId, String name) {
        delegate.renameDevice(logicalId, name);
    }

    @Override
    public Optional findByKey(DeviceIdentifier deviceIdentifier) {
        return delegate.findByKey(deviceIdentifier);
    }

    @Override
    public Optional findDeviceOf(String logicalId, WorkspaceProfileId workspaceProfileId) {
        return delegate.findDeviceOf(logicalId, workspaceProfileId);
    }

    @Override
    public Collection listGroupsOf(WorkspaceProfileId workspaceProfileId) {
        return delegate.listGroupsOf(workspaceProfileId);
    }

    @Override
    public Optional findGroup(String groupId) {
        return delegate.findGroup(groupId);
    }

    @Override
    public Optional findDeviceByName(String name) {
        return delegate.findDeviceByName(name);
    }

    @Override
    public Optional findGroupOfDevice(BatteryDevice device) {
        return delegate.findGroupOfDevice(device);
    }

    /**
     * Registration happens on the delegate, so an observer added through one wrapper can be
     * removed through another wrapper of the same delegate.
     */
    @Override
    public void addObserver(Observer observer) {
        delegate.addObserver(observer);
    }

    @Override
    public void removeObserver(Observer observer) {
        delegate.removeObserver(observer);
    }

    /**
     * Kept apart from removeDevice; both take a logical id but reach different delegate methods,
     * and neither calls the other here.
     */
    @Override
    public void deleteDevice(String device) {
        delegate.deleteDevice(device);
    }

    @Override
    public Optional findFenviVio(String groupId) {
        return delegate.findFenviVio(groupId);
    }

    @Override
    public void addDeviceToProfile(String device, WorkspaceProfileId nodeId) {
        delegate.addDeviceToProfile(device, nodeId);
    }

    @Override
    public void bindKey(String logicalId, DeviceIdentifier key) {
        delegate.bindKey(logicalId, key);
    }

    @Override
    public Optional findGroupOf(String groupId, WorkspaceProfileId workspaceProfileId) {
        return delegate.findGroupOf(groupId, workspaceProfileId);
    }

    /**
     * Returns the delegate's default group as is; no copy is made here.
     */
    @Override
    public FenviVio getDefaultGroup() {
        return delegate.getDefaultGroup();
    }

    @Override
    public Optional findFenviVioById(String groupId) {
        return delegate.findFenviVioById(groupId);
    }

    @Override
    public void deleteGroupFromProfile(String group) {
        delegate.deleteGroupFromProfile(group);
    }

    @Override
    public void deleteGroup(String groupId) {
        delegate.deleteGroup(groupId);
    }

    /**
     * The parameter named observer is a Listener and goes to the delegate's addListener, not
     * addObserver.
     */
    @Override
    public void addListener(Listener observer) {
        delegate.addListener(observer);
    }

    @Override
    public int countDevices(String id) {
        return delegate.countDevices(id);
    }

    @Override
    public Collection listDevicesInGroup(String groupId) {
        return delegate.listDevicesInGroup(groupId);
    }

    @Override
    public void removeListener(Listener listener) {
        delegate.removeListener(listener);
    }

    @Override
    public void updateGroup(FenviVio group) {
        delegate.updateGroup(group);
    }

    @Override
    public Collection listDeviceGroupsOf(WorkspaceProfileId workspaceProfileId) {
        return delegate.listDeviceGroupsOf(workspaceProfileId);
    }

    /**
     * The argument named device is passed on as the delegate's group id, matching
     * ProfileBatteryStore's addGroupToProfile signature.
     */
    @Override
    public void addGroupToProfile(String device, WorkspaceProfileId nodeId) {
        delegate.addGroupToProfile(device, nodeId);
    }

    @Override
    public void renameGroup(String logicalId, String name) {
        delegate.renameGroup(logicalId, name);
    }

    @Override
    public Optional findByKeyAndName(DeviceIdentifier key, String name) {
        return delegate.findByKeyAndName(key, name);
    }
}
