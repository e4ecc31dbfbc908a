/*
 * Extends the registry with operations keyed by logical id or by workspace profile, such as
 * listing every device that matches a profile.
 */
package devices.model;

import app.profile.WorkspaceProfileId;

import java.util.Optional;

import java.util.Collection;

public interface DeviceStore extends DeviceRegistry {

  void updateDevice(String logicalId, WorkspaceProfileId profileId);

  void resetDevice(String logicalId);

  Collection listMatching(WorkspaceProfileId profileId);

  Optional insertDevice(String logicalId, WorkspaceProfileId profileId);

  Optional lookupStatus(String logicalId);
}
