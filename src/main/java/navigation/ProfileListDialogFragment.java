package navigation;

import android.os.Bundle;

import androidx.preference.ListPreferenceDialogFragmentCompat;

/**
 * The charging-profile picker of a settings screen: the list dialog of the profile preference
 * named by the key, shown for the fragment that targets it.
 */
public class ProfileListDialogFragment extends ListPreferenceDialogFragmentCompat {

    public static ProfileListDialogFragment newInstance(String key) {
        ProfileListDialogFragment fragment = new ProfileListDialogFragment();
        Bundle arguments = new Bundle(1);
        arguments.putString(ARG_KEY, key);
        fragment.setArguments(arguments);
        return fragment;
    }
}
