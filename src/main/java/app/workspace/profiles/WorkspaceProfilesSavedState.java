/*
 * Parcelable snapshot holding a single flag, whether the active profile was removed, so the
 * profile list screen can restore it after recreation. The Builder sets the flag and build creates
 * the instance; writeToParcel and the Parcel constructor both handle that one boolean through
 * ParcelCompat.
 */
package app.workspace.profiles;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.os.ParcelCompat;

public class WorkspaceProfilesSavedState implements Parcelable {
    /**
     * Android rebuilds the state through this CREATOR; newArray only allocates.
     */
    public static final Parcelable.Creator<WorkspaceProfilesSavedState> CREATOR = new Parcelable.Creator<>() {
        @Override
        public WorkspaceProfilesSavedState createFromParcel(Parcel in) {
            return new WorkspaceProfilesSavedState(in);
        }

        @Override
        public WorkspaceProfilesSavedState[] newArray(int size) {
            return new WorkspaceProfilesSavedState[size];
        }
    };

    private final boolean isActiveProfileRemoved;

    private WorkspaceProfilesSavedState(Parcel in) {
        isActiveProfileRemoved = ParcelCompat.readBoolean(in);
    }

    private WorkspaceProfilesSavedState(boolean isActiveProfileRemoved) {
        this.isActiveProfileRemoved = isActiveProfileRemoved;
    }

    public boolean isActiveProfileRemoved() {
        return isActiveProfileRemoved;
    }

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelCompat.writeBoolean(dest, isActiveProfileRemoved);
    }

    public static class Builder {
        private boolean isActiveProfileRemoved;

        /**
         * Package-private; a builder left untouched builds a false flag.
         */
        Builder() {}

        public WorkspaceProfilesSavedState build() {
            return new WorkspaceProfilesSavedState(isActiveProfileRemoved);
        }

        public Builder setActiveProfileRemoved(boolean isActiveProfileRemoved) {
            this.isActiveProfileRemoved = isActiveProfileRemoved;
            return this;
        }

        @Override
        public String toString() {
            // Debug text only; parcelling ignores it.
            return "WorkspaceProfilesContract.SavedState.SavedStateBuilder(isActiveProfileRemoved=" + isActiveProfileRemoved + ")";
        }
    }
}
