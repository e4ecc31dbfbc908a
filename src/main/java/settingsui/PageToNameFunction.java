package settingsui;

import com.gallarex.btbattery.ui.settings.SettingsFragment;

import java.util.function.Function;

/**
 * A settings page's key: the name of its constant.
 */
public final class PageToNameFunction implements Function<SettingsFragment.SettingsPage, String> {
    @Override
    public String apply(SettingsFragment.SettingsPage page) {
        return page.name();
    }
}
