/*
 * Adds profile-scoped listing and switcher lookup to the repository contract, plus calls that
 * attach, forget or look up by logical id.
 */
package app.devices5;

import app.profile.WorkspaceProfileId;

import java.util.Optional;

import java.util.Collection;

public interface DeviceLookup extends DeviceRepository {

    Collection getAllInProfile(WorkspaceProfileId profileId);

    Optional findSwitcherInProfile(String logicalId, WorkspaceProfileId profileId);

    void attachHandler(String logicalId, WorkspaceProfileId profileId);

    void forgetDevice(String logicalId);

    Optional lookupDevice(String logicalId);
}
