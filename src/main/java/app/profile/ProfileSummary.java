package app.profile;

/**
 * Value object pairing a profile name and rank with a workspace profile identifier.
 */
public final class ProfileSummary {

  /**
   * May be null. The constructor only checks name, and equals and hashCode both handle a null
   * identifier.
   */
  private final WorkspaceProfileId profileId;

  private final String name;

  private final int rank;

  /**
   * Creates immutable bundle containing workspace profile identifier, name and rank.
   *
   * @param profileId identifier token for workspace profile, may be null
   * @param name descriptive name for profile, must not be null
   * @param rank rank value of the profile
   */
  public ProfileSummary(WorkspaceProfileId profileId, String name, int rank) {
    // Only name is required. A null profileId is accepted and compared as a value by equals.
    if (name == null) {
      throw new NullPointerException("name is marked non-null but is null");
    }
    this.profileId = profileId;
    this.name = name;
    this.rank = rank;
  }

  public int getRank() {
    return this.rank;
  }

  public WorkspaceProfileId getProfileId() {
    return this.profileId;
  }

  public String getName() {
    return this.name;
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof ProfileSummary)) {
      return false;
    }
    final ProfileSummary other = (ProfileSummary) o;
    // Summaries are equal only when rank, identifier and name all match. Two null identifiers
    // count as equal.
    if (this.getRank() != other.getRank()) {
      return false;
    }
    final WorkspaceProfileId this$profileId = this.getProfileId();
    final WorkspaceProfileId other$profileId = other.getProfileId();
    if (this$profileId == null ? other$profileId != null : !this$profileId.equals(other$profileId)) {
      return false;
    }
    final String this$name = this.getName();
    final String other$name = other.getName();
    if (this$name == null ? other$name != null : !this$name.equals(other$name)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Combines rank, identifier and name with multiplier 59 and uses 43 for a null field.
    // Summaries that are equal therefore hash alike, as equals requires.
    final int PRIME = 59;
    int result = 1;
    result = result * PRIME + this.getRank();
    final WorkspaceProfileId $profileId = this.getProfileId();
    result = result * PRIME + ($profileId == null ? 43 : $profileId.hashCode());
    final String $name = this.getName();
    result = result * PRIME + ($name == null ? 43 : $name.hashCode());
    return result;
  }
}
