/*
 * Reads the settings screen arguments from a Bundle into a map and exposes them through typed
 * getters. fromBundle fills all three keys on every call, using General for a missing page and
 * null for a missing profile id or setting key. The private constructor leaves fromBundle as the
 * only way to get an instance, and equals, hashCode and toString work from the three values.
 */
package com.gallarex.btbattery.ui.settings;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

public class SettingsFragmentArgs {
    private final HashMap arguments = new HashMap();

    public static SettingsFragmentArgs fromBundle(Bundle bundle) {
        SettingsFragmentArgs lResult = new SettingsFragmentArgs();
        // Sets the class loader so that Parcelable or Serializable values in the bundle resolve
        // against the app's classes.
        bundle.setClassLoader(SettingsFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("settings_page")) {
            // Enum types always implement Serializable, so this check cannot throw for
            // SettingsPage.
            if (!Parcelable.class.isAssignableFrom(SettingsFragment.SettingsPage.class) && !Serializable.class.isAssignableFrom(SettingsFragment.SettingsPage.class)) {
                throw new UnsupportedOperationException(SettingsFragment.SettingsPage.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
            }

            SettingsFragment.SettingsPage lSettingsPage = (SettingsFragment.SettingsPage)bundle.get("settings_page");
            // A key that is present but null is rejected, whereas a missing key falls back to
            // General.
            if (lSettingsPage == null) {
                throw new IllegalArgumentException("Argument \"settings_page\" is marked as non-null but was passed a null value.");
            }

            lResult.arguments.put("settings_page", lSettingsPage);
        } else {
            lResult.arguments.put("settings_page", SettingsFragment.SettingsPage.General);
        }

        if (bundle.containsKey("peldevik_profile_id")) {
            // getString yields null when the stored value is not a String, so such a value reads
            // back as absent.
            String lPeldevikProfileId = bundle.getString("peldevik_profile_id");
            lResult.arguments.put("peldevik_profile_id", lPeldevikProfileId);
        } else {
            lResult.arguments.put("peldevik_profile_id", null);
        }

        if (bundle.containsKey("setting_key")) {
            String lSettingKey = bundle.getString("setting_key");
            lResult.arguments.put("setting_key", lSettingKey);
        } else {
            lResult.arguments.put("setting_key", null);
        }

        return lResult;
    }

    public String getPeldevikProfileId() {
        return (String)this.arguments.get("peldevik_profile_id");
    }

    public String getSettingKey() {
        return (String)this.arguments.get("setting_key");
    }

    public SettingsFragment.SettingsPage getSettingsPage() {
        return (SettingsFragment.SettingsPage)this.arguments.get("settings_page");
    }

    private SettingsFragmentArgs() {
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object != null && this.getClass() == object.getClass()) {
            SettingsFragmentArgs that = (SettingsFragmentArgs)object;
            // Because every instance comes from fromBundle, which puts all three keys, these
            // containsKey checks always agree, and equality comes down to the three values.
            if (this.arguments.containsKey("settings_page") != that.arguments.containsKey("settings_page")) {
                return false;
            }
            if (this.getSettingsPage() != null ? !this.getSettingsPage().equals(that.getSettingsPage()) : that.getSettingsPage() != null) {
                return false;
            }
            if (this.arguments.containsKey("peldevik_profile_id") != that.arguments.containsKey("peldevik_profile_id")) {
                return false;
            }
            if (this.getPeldevikProfileId() != null ? !this.getPeldevikProfileId().equals(that.getPeldevikProfileId()) : that.getPeldevikProfileId() != null) {
                return false;
            }
            if (this.arguments.containsKey("setting_key") != that.arguments.containsKey("setting_key")) {
                return false;
            }
            if (this.getSettingKey() != null ? !this.getSettingKey().equals(that.getSettingKey()) : that.getSettingKey() != null) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: with all three values null, the result is 31, then 31 × 31 = 961, then 961 × 31
        // = 29791. The page term uses the enum's identity-based hashCode, so hashes differ between
        // processes.
        int result = (this.getSettingsPage() != null ? this.getSettingsPage().hashCode() : 0) + 31;
        result = 31 * result + (this.getPeldevikProfileId() != null ? this.getPeldevikProfileId().hashCode() : 0);
        result = 31 * result + (this.getSettingKey() != null ? this.getSettingKey().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SettingsFragmentArgs{settingsPage=" + this.getSettingsPage() + ", peldevikProfileId=" + this.getPeldevikProfileId() + ", settingKey=" + this.getSettingKey() + "}";
    }
}
