/*
 * Shows live summaries for two alarm preferences. onCreatePreferences loads the layout and fetches
 * the shared device state. onViewCreated runs later and attaches summary providers, which read
 * that state each time a summary is shown.
 */
package app.settings.ui;

import android.os.Bundle;
import android.view.View;

import androidx.preference.Preference;

import app.ids.ColorResourceIds;
import app.ids.StringResourceIds;
import app.reflect.DeviceState;

import com.gallarex.btbattery.MainApplication;

public final class AlarmSettingsFragment extends BasePreferenceFragment {
   private DeviceState alarmSettings;

   /**
    * Builds the summary from the alarm's level and flag. For example, alarm 2 enabled at level 30
    * picks the on-string and formats 30 into it.
    */
   private String alarmSummary(int alarmIndex) {
      int level = alarmSettings.getLevel(alarmIndex);
      boolean enabled = alarmSettings.hasFlag(alarmIndex);
      return getString(enabled ? StringResourceIds.alarmOnSummary : StringResourceIds.alarmOffSummary, level);
   }

   private CharSequence alarm1Summary(Preference preference) {
      return alarmSummary(1);
   }

   private CharSequence alarm2Summary(Preference preference) {
      return alarmSummary(2);
   }

   public static AlarmSettingsFragment newInstance() {
      return new AlarmSettingsFragment();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // A key that is absent from the layout is skipped rather than failing.
      Preference first = findPreference("pref_alarm1_enabled");
      if (first != null) {
         first.setSummaryProvider((preference) -> alarm1Summary(preference));
      }

      Preference second = findPreference("pref_alarm2_enabled");
      if (second != null) {
         second.setSummaryProvider((preference) -> alarm2Summary(preference));
      }

   }

   @Override
   public void onCreatePreferences(Bundle savedState, String rootKey) {
      setPreferencesFromResource(ColorResourceIds.alarmPreferences, rootKey);
      alarmSettings = MainApplication.from(requireContext()).getConnectionManager();
   }

}
