package app.braromex;

import app.profile.WorkspaceProfileId;
import java.util.Optional;

import java.util.Collection;

/**
 * Adds operations scoped by WorkspaceProfileId on top of ControllerService; ControllerDelegate
 * forwards every one of them.
 */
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
}
