/*
 * Maps between Profile rows and ProfileSummary values. copyInto overwrites all three fields of the
 * Profile it is given and returns it, and toProfile calls it with a new instance.
 */
package app.workspace;

import app.profile.ProfileSummary;
import app.profile.WorkspaceProfileId;

public abstract class ProfileConverter {
    public static Profile toProfile(ProfileSummary profile) {
        return copyInto(new Profile(), profile);
    }

    public static ProfileSummary toEntity(Profile profile) {
        return new ProfileSummary(
                WorkspaceProfileId.of(profile.uuid),
                profile.name,
                profile.cardSize);
    }

    public static Profile copyInto(Profile $this$copyInto, ProfileSummary other) {
        $this$copyInto.uuid = other.getProfileId().getIId();
        $this$copyInto.name = other.getName();
        // cardSize is filled from getRank, and toEntity passes cardSize back as the third
        // constructor argument.
        $this$copyInto.cardSize = other.getRank();
        return $this$copyInto;
    }

}
