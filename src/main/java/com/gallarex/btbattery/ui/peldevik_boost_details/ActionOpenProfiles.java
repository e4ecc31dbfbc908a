/*
 * Builds navigation directions for the open-profiles action. A Builder collects optional arguments
 * in a map and, as a NavDirections, reports a fixed action id and a Bundle. Setters store values
 * under string keys. getArguments copies them into the Bundle and supplies defaults for keys never
 * set. equals, hashCode and toString read the same map through the getters. A Builder is only
 * obtainable through builder(), so each one starts with an empty map.
 */
package com.gallarex.btbattery.ui.peldevik_boost_details;

import android.os.Bundle;
import android.os.Parcelable;

import res.Ids;

import com.gallarex.btbattery.ui.settings.SettingsFragment.SettingsPage;

import java.io.Serializable;
import java.util.HashMap;

import androidx.navigation.NavDirections;

/**
 * Being abstract with only static members, this class only holds builder() and Builder and is not
 * instantiated itself.
 */
public abstract class ActionOpenProfiles {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder implements NavDirections {
        /**
         * Holds only the arguments that were set explicitly. getArguments() fills in defaults for the rest.
         */
        private final HashMap arguments = new HashMap();

        /**
         * Private, so callers must go through builder().
         */
        private Builder() {
        }

        @SuppressWarnings("unchecked")
        public Builder setSettingsPage(SettingsPage settingsPage) {
            // Null is rejected here, and this setter is the only place settings_page is stored, so
            // a stored page is always non-null.
            if (settingsPage == null) {
                throw new IllegalArgumentException("Argument \"settings_page\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("settings_page", settingsPage);
            return this;
        }

        @SuppressWarnings("unchecked")
        public Builder setPeldevikProfileId(String peldevikProfileId) {
            // Null is accepted, so the key can be present with a null value; equals treats that
            // differently from never calling this setter.
            this.arguments.put("peldevik_profile_id", peldevikProfileId);
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Bundle getArguments() {
            Bundle bundle = new Bundle();
            if (this.arguments.containsKey("settings_page")) {
                SettingsPage settingsPage = (SettingsPage) this.arguments.get("settings_page");
                // The branch is chosen from the SettingsPage class, not the instance, so every
                // call takes the same path: Parcelable if the type implements it, otherwise
                // Serializable.
                if (Parcelable.class.isAssignableFrom(SettingsPage.class) || settingsPage == null) {
                    bundle.putParcelable("settings_page", Parcelable.class.cast(settingsPage));
                } else if (Serializable.class.isAssignableFrom(SettingsPage.class)) {
                    bundle.putSerializable("settings_page", Serializable.class.cast(settingsPage));
                } else {
                    throw new UnsupportedOperationException(SettingsPage.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            } else {
                // An unset page falls back to General in the Bundle, while getSettingsPage still
                // returns null for the same builder.
                bundle.putSerializable("settings_page", SettingsPage.General);
            }
            if (this.arguments.containsKey("peldevik_profile_id")) {
                bundle.putString("peldevik_profile_id", (String) this.arguments.get("peldevik_profile_id"));
            } else {
                // Writing an explicit null keeps the key present in every Bundle this method
                // returns.
                bundle.putString("peldevik_profile_id", (String) null);
            }
            // None of the shown setters stores setting_key, so with these methods the else branch
            // runs and the Bundle gets a null string.
            if (this.arguments.containsKey("setting_key")) {
                bundle.putString("setting_key", (String) this.arguments.get("setting_key"));
            } else {
                bundle.putString("setting_key", (String) null);
            }
            return bundle;
        }

        @Override
        @SuppressWarnings("unchecked")
        public int getActionId() {
            return Ids.actionOpenProfiles;
        }

        /**
         * Reads the map directly, so no default applies here: an unset page gives null, unlike
         * getArguments.
         */
        @SuppressWarnings("unchecked")
        public SettingsPage getSettingsPage() {
            return (SettingsPage) this.arguments.get("settings_page");
        }

        public String getPeldevikProfileId() {
            return (String) this.arguments.get("peldevik_profile_id");
        }

        public String getSettingKey() {
            return (String) this.arguments.get("setting_key");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            } else if (object != null && getClass() == object.getClass()) {
                Builder that = (Builder) object;
                // Presence and value are compared separately for each key. A builder given
                // setPeldevikProfileId(null) therefore does not equal a fresh builder, although
                // both getters return null.
                if (this.arguments.containsKey("settings_page") != that.arguments.containsKey("settings_page")) {
                    return false;
                } else if (this.getSettingsPage() != null ? !this.getSettingsPage().equals(that.getSettingsPage()) : that.getSettingsPage() != null) {
                    return false;
                } else if (this.arguments.containsKey("peldevik_profile_id") != that.arguments.containsKey("peldevik_profile_id")) {
                    return false;
                } else if (this.getPeldevikProfileId() != null ? !this.getPeldevikProfileId().equals(that.getPeldevikProfileId()) : that.getPeldevikProfileId() != null) {
                    return false;
                } else if (this.arguments.containsKey("setting_key") != that.arguments.containsKey("setting_key")) {
                    return false;
                } else if (this.getSettingKey() != null ? !this.getSettingKey().equals(that.getSettingKey()) : that.getSettingKey() != null) {
                    return false;
                } else {
                    return this.getActionId() == that.getActionId();
                }
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Only the values are hashed, not key presence, so the two builders above hash alike,
            // which equals permits. With nothing set: 1 → 31 → 961 → 29791, then 923521 +
            // actionId.
            int result = 1;
            result = 31 * result + (this.getSettingsPage() != null ? this.getSettingsPage().hashCode() : 0);
            result = 31 * result + (this.getPeldevikProfileId() != null ? this.getPeldevikProfileId().hashCode() : 0);
            result = 31 * result + (this.getSettingKey() != null ? this.getSettingKey().hashCode() : 0);
            result = 31 * result + this.getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionOpenProfiles(actionId=" + this.getActionId() + "){settingsPage=" + this.getSettingsPage() + ", peldevikProfileId=" + this.getPeldevikProfileId() + ", settingKey=" + this.getSettingKey() + "}";
        }
    }
}
