/*
 * Parcelable snapshot of the profile edit dialog's name, submit flag, card size and confirmation
 * flag, created by UpdateWorkspacePresenter.saveState and read back when the screen is restored.
 * The Builder fills the four fields, and writeToParcel and the Parcel constructor must handle them
 * in the same order.
 */
package app.workspace.profiles;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.os.ParcelCompat;

public class UpdateWorkspaceProfileSavedState implements Parcelable {
    /**
     * Android needs this static CREATOR to rebuild the object from a Parcel; newArray only
     * allocates an array of the given size.
     */
    public static final Parcelable.Creator<UpdateWorkspaceProfileSavedState> CREATOR = new Parcelable.Creator<>() {
        @Override
        public UpdateWorkspaceProfileSavedState createFromParcel(Parcel in) {
            return new UpdateWorkspaceProfileSavedState(in);
        }

        @Override
        public UpdateWorkspaceProfileSavedState[] newArray(int size) {
            return new UpdateWorkspaceProfileSavedState[size];
        }
    };

    private final String name;
    private final boolean submitAllowed;
    private final int currentCardSize;
    private final boolean confirmationRequired;

    private UpdateWorkspaceProfileSavedState(Parcel in) {
        // Read order must mirror writeToParcel exactly: string, boolean, int, boolean. Swapping
        // two reads would silently assign the wrong values to fields.
        name = in.readString();
        submitAllowed = ParcelCompat.readBoolean(in);
        currentCardSize = in.readInt();
        confirmationRequired = ParcelCompat.readBoolean(in);
    }

    private UpdateWorkspaceProfileSavedState(String name, boolean submitAllowed, int currentCardSize, boolean confirmationRequired) {
        this.name = name;
        this.submitAllowed = submitAllowed;
        this.currentCardSize = currentCardSize;
        this.confirmationRequired = confirmationRequired;
    }

    public int getCurrentCardSize() {
        return currentCardSize;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    public boolean isConfirmationRequired() {
        return confirmationRequired;
    }

    public boolean isSubmitAllowed() {
        return submitAllowed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go through ParcelCompat to match the ParcelCompat reads; a null name is carried
        // through by writeString and readString.
        dest.writeString(name);
        ParcelCompat.writeBoolean(dest, submitAllowed);
        dest.writeInt(currentCardSize);
        ParcelCompat.writeBoolean(dest, confirmationRequired);
    }

    public static class Builder {
        private String name;
        private boolean submitAllowed;
        private int currentCardSize;
        private boolean confirmationRequired;

        /**
         * Package-private; builder fields left unset build as null, false, 0 and false.
         */
        Builder() {}

        public UpdateWorkspaceProfileSavedState build() {
            return new UpdateWorkspaceProfileSavedState(name, submitAllowed, currentCardSize, confirmationRequired);
        }

        public Builder setCurrentCardSize(int currentCardSize) {
            this.currentCardSize = currentCardSize;
            return this;
        }

        public Builder setConfirmationRequired(boolean confirmationRequired) {
            this.confirmationRequired = confirmationRequired;
            return this;
        }

        public Builder setSubmitAllowed(boolean submitAllowed) {
            this.submitAllowed = submitAllowed;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        @Override
        public String toString() {
            // Debug text only; parcelling does not use it.
            return "UpdateWorkspaceProfileContract.SavedState.SavedStateBuilder(name=" + name + ", isSubmitAllowed=" + submitAllowed
                    + ", currentCardSize=" + currentCardSize + ", isConfirmationRequired=" + confirmationRequired + ")";
        }
    }
}
