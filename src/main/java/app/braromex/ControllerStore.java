/*
 * Extends the controller service with entry operations keyed by controller id or name and a
 * WorkspaceProfileId. It adds default methods that call inherited service methods directly, with
 * no logic of their own.
 */
package app.braromex;

import device.DeviceIdentifier;

import app.profile.WorkspaceProfileId;
import java.util.Optional;

import java.util.Collection;

public interface ControllerStore extends ControllerService {
    Collection listByFilter(WorkspaceProfileId profileId);
    Collection listMatching(WorkspaceProfileId profileId);
    void deleteEntry(String controllerId);
    Optional findEntry(String controllerId);
    void clearEntry(String controllerId);
    void putEntry(String name, WorkspaceProfileId profileId);
    void mergeEntry(String name, WorkspaceProfileId profileId);
    Optional getOrCreate(String name, WorkspaceProfileId profileId);
    Optional findLoaded(String controllerId);
    Optional findIfAbsent(String id, WorkspaceProfileId profileId);
    Collection listAll(WorkspaceProfileId profileId);

    /**
     * A new group model, not stored until saveGroup.
     */
    default PeldevikGroup createGroup() {
        return getStatus();
    }

    default void saveGroup(PeldevikGroup group) {
        // Passes the group to updateStatus, the same call used for status updates.
        updateStatus(group);
    }

    /**
     * Moves the controller into the group.
     */
    default void assignController(String controllerId, String groupId) {
        rename(controllerId, groupId);
    }

    default Optional findControllerByIdentifier(DeviceIdentifier identifier) {
        // Looks up by category, passing the identifier to findCategory as the category.
        return findCategory(identifier);
    }
}
