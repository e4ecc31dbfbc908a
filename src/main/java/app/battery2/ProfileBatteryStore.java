/*
 * Extends BatteryStore with variants that take an explicit WorkspaceProfileId, plus calls that add
 * a device or group to a profile and delete devices and groups.
 */
package app.battery2;

import app.profile.WorkspaceProfileId;

import java.util.Optional;

import java.util.Collection;

public interface ProfileBatteryStore extends BatteryStore {
    /**
     * ProfileScopedBatteryStore fills BatteryStore's unscoped listings by calling these Of
     * variants with its own profile.
     */
    Collection listDevicesOf(WorkspaceProfileId workspaceProfileId);

    Optional findDeviceOf(String logicalId, WorkspaceProfileId workspaceProfileId);

    Collection listGroupsOf(WorkspaceProfileId workspaceProfileId);

    Optional findGroup(String groupId);

    void deleteDevice(String logicalId);

    void addDeviceToProfile(String logicalId, WorkspaceProfileId workspaceProfileId);

    Optional findGroupOf(String groupId, WorkspaceProfileId workspaceProfileId);

    Optional findFenviVioById(String groupId);

    void deleteGroupFromProfile(String groupId);

    Collection listDeviceGroupsOf(WorkspaceProfileId workspaceProfileId);

    void addGroupToProfile(String groupId, WorkspaceProfileId workspaceProfileId);
}
