package app.devices3;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;

/**
 * Discovery state that is written to and restored from a Parcel.
 * Contains the devices that should be connected to automatically when found.
 */
@Getter
public final class SavedDiscoveryState implements Parcelable {

    /**
     * CREATOR instance used by Android's Parcelable system to recreate
     * the SavedDiscoveryState instance from a Parcel.
     */
    public static final Parcelable.Creator<SavedDiscoveryState> CREATOR = new Parcelable.Creator<SavedDiscoveryState>() {
        @Override
        public SavedDiscoveryState createFromParcel(Parcel pIn) {
            return new SavedDiscoveryState(pIn);
        }

        @Override
        public SavedDiscoveryState[] newArray(int pSize) {
            return new SavedDiscoveryState[pSize];
        }
    };

    private List<String> devicesToAutoConnect;

    /**
     * Constructor that initializes the state from a Parcel.
     * Reads the saved device IDs when restoring the state.
     *
     * @param in Parcel containing the saved device IDs
     */
    public SavedDiscoveryState(final Parcel in) {
        // Must read exactly what writeToParcel writes. If the parcel holds a null list,
        // createStringArrayList returns null and requireNonNull throws.
        this.devicesToAutoConnect = Objects.requireNonNull(in.createStringArrayList());
    }

    /**
     * Constructor with the required device IDs list.
     *
     * @param devicesToAutoConnectWhenFound List of device identifiers to auto-connect to
     */
    private SavedDiscoveryState(@NonNull final List<String> devicesToAutoConnectWhenFound) {
        // Stored without copying; the getter returns this same list.
        this.devicesToAutoConnect = devicesToAutoConnectWhenFound;
    }

    private static List<String> newList() {
        return new ArrayList<>();
    }

    /**
     * Returns a new mutable list per call, so built states never share a default list.
     */
    static List<String> emptyList() {
        return newList();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    /**
     * Writes the device identifiers to a Parcel.
     *
     * @param pOut Parcel to write the data to
     * @param pFlags Flags for Parcelable writing
     */
    @Override
    public void writeToParcel(final Parcel pOut, final int pFlags) {
        // The list is the whole payload; keep this in step with the Parcel constructor.
        pOut.writeStringList(this.devicesToAutoConnect);
    }

    public static class SavedStateBuilder {
        private boolean devicesToAutoConnectWhenFoundSet;
        private List<String> devicesToAutoConnectWhenFound;

        SavedStateBuilder() {
        }

        public SavedDiscoveryState build() {
            List<String> devices = this.devicesToAutoConnectWhenFound;
            // The set-flag, not a null check, decides the default; the setter already rejects
            // null.
            if (!this.devicesToAutoConnectWhenFoundSet) {
                devices = SavedDiscoveryState.emptyList();
            }
            return new SavedDiscoveryState(devices);
        }

        public SavedStateBuilder devicesToAutoConnectWhenFound(List<String> devicesToAutoConnectWhenFound) {
            if (devicesToAutoConnectWhenFound == null) {
                throw new NullPointerException("devicesToAutoConnectWhenFound is marked non-null but is null");
            }
            this.devicesToAutoConnectWhenFound = devicesToAutoConnectWhenFound;
            this.devicesToAutoConnectWhenFoundSet = true;
            return this;
        }

        @Override
        public String toString() {
            return "DeviceDiscoveryContract.SavedState.SavedStateBuilder(devicesToAutoConnectWhenFound$value="
                    + this.devicesToAutoConnectWhenFound + ")";
        }
    }
}
