package settingsui;

import android.os.Bundle;

import com.gallarex.btbattery.ui.settings.SettingsFragmentArgs;

import java.util.function.Function;

/**
 * Reads the settings screen's arguments from its bundle.
 */
public final class BundleToArgsFunction implements Function<Bundle, SettingsFragmentArgs> {
    @Override
    public SettingsFragmentArgs apply(Bundle bundle) {
        return SettingsFragmentArgs.fromBundle(bundle);
    }
}
