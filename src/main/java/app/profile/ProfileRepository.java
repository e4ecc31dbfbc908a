package app.profile;

import java.util.Optional;

import java.util.Collection;

/**
 * Store of workspace profiles keyed by WorkspaceProfileId. Listeners are passed as ProfileListener
 * through addListener and removed again through removeListener.
 */
public interface ProfileRepository {

  /**
   * Returns collection snapshot of all registered workspace profile elements.
   */
  Collection getAllProfiles();

  /**
   * Finds optional persisted profile entry corresponding to supplied identifier token.
   *
   * @param identifier primary key identifying desired profile row
   * @return optional holding matching summary instance when stored
   */
  Optional findProfile(WorkspaceProfileId identifier);

  /**
   * Subscribe listener for emitted workspace persistence lifecycle notifications.
   */
  void addListener(ProfileListener listener);

  /**
   * Remove or discard profile record referenced by supplied identifier.
   */
  void removeProfile(WorkspaceProfileId identifier);

  /**
   * Predicate answered true whenever one or more profile artifacts reside within the store.
   */
  boolean hasProfiles();

  /**
   * Persist or replace named workspace profile instance supplied by caller.
   *
   * @param profile replacement payload to store for identified slot
   * @return persisted instance
   */
  ProfileSummary updateProfile(ProfileSummary profile);

  /**
   * Remove previously registered persistence observer.
   */
  void removeListener(ProfileListener listener);

  /**
   * Counts total persisted workspace profile entries.
   */
  int getCount();

  /**
   * Returns whether a profile with the supplied identifier exists.
   */
  boolean containsProfile(WorkspaceProfileId identifier);

  /**
   * Callbacks for profile changes. Every callback carries the identifier of the affected profile,
   * and a rename also carries the new display name.
   */
  interface ProfileListener {

    /**
     * Invoked once display label attached to identified workspace entry changes.
     */
    void onProfileRenamed(WorkspaceProfileId identifier, String newName);

    /**
     * Fires whenever new workspace profile record is added.
     */
    void onProfileAdded(WorkspaceProfileId identifier);

    /**
     * Fires whenever identified workspace profile record is removed.
     */
    void onProfileRemoved(WorkspaceProfileId identifier);
  }
}
