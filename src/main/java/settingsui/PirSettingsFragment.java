package settingsui;

import android.os.Bundle;

import com.gallarex.btbattery.R;

import app.settings.ui.BasePreferenceFragment;

/**
 * The PIR page of the settings: how long a PIR may stay silent before it counts as lost, and
 * whether its card hides by itself.
 */
public final class PirSettingsFragment extends BasePreferenceFragment {

    public static PirSettingsFragment newInstance() {
        return new PirSettingsFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pir_settings, rootKey);
    }
}
