/*
 * Limits the two alarm level preferences to whole numbers from 0 to 99. onCreatePreferences loads
 * the screen and gives each level field a two-digit numeric editor. onPreferenceChange then
 * rejects any typed value outside that range before it is stored, and passes other keys to the
 * base class.
 */
package com.gallarex.btbattery.ui.settings;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.preference.Preference;

import lombok.NonNull;

import app.reflect.MathUtils;
import res.XmlResourceIds;
import app.settings.ui.BasePreferenceFragment;

import com.gallarex.btbattery.ui.settings.views.EditTextInlinedPreference;

public final class AlarmSettingsFragment extends BasePreferenceFragment {
    /**
     * Parses in base 10, so text that is not an integer, such as "5a", fails to parse and counts
     * as invalid; "42" passes, while "-1" parses but fails the range check.
     */
    private boolean isValidAlarmLevel(String aInput) {
        boolean lValid;
        try {
            int lLevel = Integer.parseInt(aInput, 10);
            lValid = lLevel >= 0 && lLevel <= 99;
        } catch (NumberFormatException exe) {
            lValid = false;
        }
        return lValid;
    }

    private void configureLevelInput(@NonNull EditText aEditText) {
        // Input type 2 is the numeric class, and the two-character length filter matches the upper
        // bound of 99.
        aEditText.setInputType(2);
        aEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        aEditText.setLines(1);
        aEditText.setEms(2);
    }

    private void bindLevelInput(Preference aPreference) {
        EditTextInlinedPreference lPref = (EditTextInlinedPreference) MathUtils.castIfInstance(aPreference, EditTextInlinedPreference.class);
        // Nothing is bound when the cast helper yields null.
        if (lPref == null) {
            return;
        }

        lPref.setEditorReadyListener(editText -> this.configureLevelInput(editText));
    }

    @Override
    protected boolean onPreferenceChange(Preference aPreference, Object aNewValue) {
        switch (aPreference.getKey()) {
            case "pref_alarm1_level":
            case "pref_alarm2_level":
                String lLevel = (String) MathUtils.castIfInstance(aNewValue, String.class);
                // A null or empty value skips the range check and is accepted, so the preference
                // stores it unchanged.
                if (TextUtils.isEmpty(lLevel))
                {
                    return true;
                }

                return this.isValidAlarmLevel(lLevel);
            default:
                return super.onPreferenceChange(aPreference, aNewValue);
        }

    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        this.setPreferencesFromResource(XmlResourceIds.alarmSettings, s);
        this.bindLevelInput(this.findPreference("pref_alarm1_level"));
        this.bindLevelInput(this.findPreference("pref_alarm2_level"));
    }
}
