/*
 * Extends ProfileService with storage keyed by workspace profile: mapping a name to a
 * WorkspaceProfileId, and finding or listing the devices inside one workspace profile.
 */
package app.voltmeter3;

import app.profile.WorkspaceProfileId;

import java.util.Optional;

import java.util.Collection;

public interface ProfileStore extends ProfileService {
    Optional<WorkspaceProfileId> findStoredProfile(String withProfileId);
    void deleteStoredProfile(String profileId);
    void storeProfile(String forProfileName, WorkspaceProfileId profileId);
    Optional<VoltmeterDevice> findStoredProfileFor(String withProfileName, WorkspaceProfileId profileId);
    Collection<VoltmeterDevice> getStoredProfiles(WorkspaceProfileId forProfileId);
}
