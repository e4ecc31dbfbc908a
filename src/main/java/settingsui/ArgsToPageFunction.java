/*
 * Adapts SettingsFragmentArgs.getSettingsPage to a java.util.function.Function, so the page can be
 * taken from parsed arguments within a function chain.
 */
package settingsui;

import com.gallarex.btbattery.ui.settings.SettingsFragment;
import com.gallarex.btbattery.ui.settings.SettingsFragmentArgs;

import java.util.function.Function;

/**
 * The settings page that the arguments ask for.
 */
public final class ArgsToPageFunction implements Function<SettingsFragmentArgs, SettingsFragment.SettingsPage> {
    @Override
    public SettingsFragment.SettingsPage apply(SettingsFragmentArgs args) {
        return args.getSettingsPage();
    }
}
