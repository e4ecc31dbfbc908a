/*
 * Holds one row of the profile list: a string key, the profile's WorkspaceProfileId and its
 * display name, all fixed at construction. fromEntry derives the key from the profile id and
 * getLabel exposes it. Equality and hashing use only the key and the name, and matches and
 * equalsProfile both route to equals.
 */
package com.gallarex.btbattery.ui.profiles;

import androidx.annotation.NonNull;

import app.common.ItemMatcher;
import app.common.Labeled;
import app.profile.ProfileSummary;
import app.profile.WorkspaceProfileId;

final class ProfileListItem implements Labeled, ItemMatcher {
    @NonNull
    private final String uniqueId;

    @NonNull
    private final WorkspaceProfileId identifier;

    @NonNull
    private final String name;

    /**
     * Each argument is checked in order, so the first null one names itself in the
     * NullPointerException.
     */
    public ProfileListItem(@NonNull String uniqueId, @NonNull WorkspaceProfileId identifier, @NonNull String name) {
        if (uniqueId == null) {
            throw new NullPointerException("uniqueId is marked non-null but is null");
        } else if (identifier == null) {
            throw new NullPointerException("identifier is marked non-null but is null");
        } else if (name == null) {
            throw new NullPointerException("name is marked non-null but is null");
        } else {
            this.uniqueId = uniqueId;
            this.identifier = identifier;
            this.name = name;
        }
    }

    /**
     * The key is the decimal text of the id's IId, so an IId of 42 gives the key "42".
     */
    public static ProfileListItem fromEntry(ProfileSummary summary) {
        return new ProfileListItem(String.valueOf(summary.getProfileId().getIId()), summary.getProfileId(), summary.getName());
    }

    @Override
    public boolean matches(Object other) {
        // The argument is cast unchecked, so passing anything other than a ProfileListItem throws
        // ClassCastException.
        return this.equalsProfile((ProfileListItem) other);
    }

    @NonNull
    @Override
    public String getLabel() {
        return this.uniqueId;
    }

    public boolean equalsProfile(@NonNull ProfileListItem o) {
        return this.equals(o);
    }

    @NonNull
    public WorkspaceProfileId getIdentifier() {
        return this.identifier;
    }

    @NonNull
    public String getName() {
        return this.name;
    }

    /**
     * The identifier is not compared: two items with the same key and name are equal even if their
     * identifiers differ. The null branches cannot be taken for constructed items.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ProfileListItem)) {
            return false;
        } else {
            ProfileListItem other = (ProfileListItem)o;
            String thisId = this.uniqueId;
            String otherId = other.uniqueId;
            if (thisId == null) {
                if (otherId != null) {
                    return false;
                }
            } else if (!thisId.equals(otherId)) {
                return false;
            }

            Object thisName = this.getName();
            Object otherName = other.getName();
            if (thisName == null) {
                if (otherName != null) {
                    return false;
                }
            } else if (!thisName.equals(otherName)) {
                return false;
            }

            return true;
        }
    }

    @Override
    public int hashCode() {
        // With key "7" and name "A": 1 * 59 + 55 = 114, then 114 * 59 + 65 = 6791; the 43 for null
        // is never used because the constructor rejects null.
        int result = 1;
        String idLabel = this.uniqueId;
        result = result * 59 + (idLabel == null ? 43 : idLabel.hashCode());
        String label = this.getName();
        result = result * 59 + (label == null ? 43 : label.hashCode());
        return result;
    }
}
