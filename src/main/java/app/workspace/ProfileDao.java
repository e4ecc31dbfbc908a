package app.workspace;

import java.util.List;

/**
 * Storage operations for workspace profiles, keyed by uuid; update and delete match rows by uuid
 * only.
 */
public abstract class ProfileDao {
  public abstract long insert(Profile profile);

  public abstract int update(Profile profile);

  public abstract int delete(ProfileKey key);

  public abstract List getAll();

  public abstract int count();

  /**
   * Returns null when no profile has this uuid.
   */
  public abstract Profile getByUuid(long uuid);

  public abstract boolean hasProfiles();

  // True if the profile is referenced by at least one battery, group or controller
  public abstract boolean hasDevices(long uuid);

  /**
   * Carries only the uuid, which is all delete needs to match a row.
   */
  public static final class ProfileKey {
    public final long uuid;

    public ProfileKey(long uuid) {
      this.uuid = uuid;
    }
  }
}
