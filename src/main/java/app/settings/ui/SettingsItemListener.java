/*
 * Callback that is handed a general settings screen object.
 */
package app.settings.ui;

import com.gallarex.btbattery.ui.settings.GeneralSettingsFragment;

public interface SettingsItemListener {
   void onSettingsItem(GeneralSettingsFragment screen);
}
