package app.profile;

/**
 * Value holder encapsulating an immutable workspace profile identifier.
 */
public final class WorkspaceProfileId {

  /** Predefined identifier with value -1. */
  public static final WorkspaceProfileId UNSET = WorkspaceProfileId.of(-1L);

  /** Predefined identifier with value -2. */
  public static final WorkspaceProfileId INVALID = of(-2L);

  private final long iId;

  // Instances are created through of(long).
  private WorkspaceProfileId(long id) {
    this.iId = id;
  }

  /**
   * Every call returns a new instance, so of(-1) is not the same object as UNSET. Compare
   * identifiers with equals, not ==.
   */
  public static WorkspaceProfileId of(long id) {
    return new WorkspaceProfileId(id);
  }

  public long getIId() {
    return this.iId;
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof WorkspaceProfileId)) {
      return false;
    }
    final WorkspaceProfileId other = (WorkspaceProfileId) o;
    return this.getIId() == other.getIId();
  }

  @Override
  public int hashCode() {
    long $id = this.getIId();
    // Folds the high 32 bits into the low ones. For example, id 1 gives 59 + (0 ^ 1) = 60.
    return 59 + (int) ($id >>> 32 ^ $id);
  }

  @Override
  public String toString() {
    return "WorkspaceProfileId(iId=" + this.getIId() + ")";
  }
}
