/*
 * Saved view state that, beyond the parent state handled by AbsSavedState, keeps named Bundles in
 * a map and carries them through a Parcel. writeToParcel and the private Parcel constructor must
 * keep one order: parent state, entry count, key array, then Bundle array.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
    /**
     * Keys must be Strings and values Bundles, because writeToParcel casts them; any other entry
     * makes writing throw ClassCastException.
     */
    public final SimpleArrayMap states;

    /**
     * The loader-taking variant reads the parent state with the given class loader; the
     * one-argument variant passes null.
     */
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
        public ExtendableSavedState createFromParcel(Parcel in) {
            return new ExtendableSavedState(in, null);
        }
        public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new ExtendableSavedState(in, loader);
        }
        public ExtendableSavedState[] newArray(int size) { return new ExtendableSavedState[size]; }
    };

    private ExtendableSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        // The count read first sizes both arrays; for two entries keyed a and b, the map is
        // rebuilt as a to the first Bundle and b to the second.
        int length = in.readInt();
        String[] keys = new String[length];
        in.readStringArray(keys);
        Bundle[] values = new Bundle[length];
        in.readTypedArray(values, Bundle.CREATOR);
        states = new SimpleArrayMap(length);
        for (int i = 0; i < length; i++) states.put(keys[i], values[i]);
    }

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        states = new SimpleArrayMap();
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{" +
            Integer.toHexString(System.identityHashCode(this)) +
            " states=" + states + "}";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        int length = states.size();
        out.writeInt(length);
        String[] keys = new String[length];
        Bundle[] values = new Bundle[length];
        for (int i = 0; i < length; i++) {
            keys[i] = (String) states.keyAt(i);
            values[i] = (Bundle) states.valueAt(i);
        }
        out.writeStringArray(keys);
        out.writeTypedArray(values, 0);
    }
}
