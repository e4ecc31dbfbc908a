/*
 * Preference screen that inflates the general settings layout and relies on the base class for
 * change listeners, title and dividers.
 */
package app.settings.ui;

import android.os.Bundle;

import app.ids.ColorResourceIds;

public class GeneralSettingsFragment extends BasePreferenceFragment {
   public static GeneralSettingsFragment newInstance() {
      return new GeneralSettingsFragment();
   }

   @Override
   public void onCreatePreferences(Bundle savedState, String rootKey) {
      setPreferencesFromResource(ColorResourceIds.generalPreferences, rootKey);
   }


}
