/*
 * Builds the single navigation direction toward the profiles screen, whose three arguments are all
 * optional and are set with chained setters after openProfiles. getArguments always writes all
 * three keys, filling a missing settings page with SettingsPage.General and a missing profile id
 * or setting key with null. equals and hashCode cover the three arguments and the action id, and
 * equals also compares which keys were set.
 */
package com.gallarex.btbattery.ui.peldevik_details;

import android.os.Bundle;
import android.os.Parcelable;

import com.gallarex.btbattery.ui.settings.SettingsFragment;

import java.io.Serializable;
import java.util.HashMap;

import androidx.navigation.NavDirections;

import resources.IdResourceIds;

public abstract class ProfileActions {
	public static class OpenProfilesAction implements NavDirections {
		private final HashMap arguments;

		private OpenProfilesAction() {
			this.arguments = new HashMap();
		}

		@Override
		public Bundle getArguments() {
			Bundle bundle = new Bundle();
			if (this.arguments.containsKey("settings_page")) {
				// The value cannot be null here, since setSettingsPage rejects null, so the
				// storage branch depends only on the class type.
				SettingsFragment.SettingsPage settingsPage = (SettingsFragment.SettingsPage) this.arguments.get("settings_page");
				// Chooses Parcelable or Serializable storage from the SettingsPage class; the
				// exception is reached only when it is neither.
				if (Parcelable.class.isAssignableFrom(SettingsFragment.SettingsPage.class) || settingsPage == null) {
					bundle.putParcelable("settings_page", (Parcelable) Parcelable.class.cast(settingsPage));
				} else if (Serializable.class.isAssignableFrom(SettingsFragment.SettingsPage.class)) {
					bundle.putSerializable("settings_page", (Serializable) Serializable.class.cast(settingsPage));
				} else {
					throw new UnsupportedOperationException(SettingsFragment.SettingsPage.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
				}
			} else {
				// An unset page reaches the target as General, although getSettingsPage still
				// returns null for this instance.
				bundle.putSerializable("settings_page", SettingsFragment.SettingsPage.General);
			}
			if (this.arguments.containsKey("peldevik_profile_id")) {
				bundle.putString("peldevik_profile_id", (String) this.arguments.get("peldevik_profile_id"));
			} else {
				// Null is written explicitly so the key is always present in the Bundle.
				bundle.putString("peldevik_profile_id", null);
			}
			if (this.arguments.containsKey("setting_key")) {
				bundle.putString("setting_key", (String) this.arguments.get("setting_key"));
			} else {
				bundle.putString("setting_key", null);
			}
			return bundle;
		}

		@Override
		public int getActionId() {
			return IdResourceIds.actionOpenProfiles;
		}

		public String getPeldevikProfileId() {
			return (String) this.arguments.get("peldevik_profile_id");
		}

		public String getSettingKey() {
			return (String) this.arguments.get("setting_key");
		}

		public SettingsFragment.SettingsPage getSettingsPage() {
			return (SettingsFragment.SettingsPage) this.arguments.get("settings_page");
		}

		/**
		 * Accepts null; storing null still marks the key as set, so equals treats it differently
		 * from never calling this setter.
		 */
		public OpenProfilesAction setPeldevikProfileId(String str) {
			this.arguments.put("peldevik_profile_id", str);
			return this;
		}

		/**
		 * Returns this for chaining; a null page throws instead.
		 */
		public OpenProfilesAction setSettingsPage(SettingsFragment.SettingsPage settingsPage) {
			if (settingsPage != null) {
				this.arguments.put("settings_page", settingsPage);
				return this;
			}
			throw new IllegalArgumentException("Argument \"settings_page\" is marked as non-null but was passed a null value.");
		}

		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}
			OpenProfilesAction openProfilesAction = (OpenProfilesAction) obj;
			if (this.arguments.containsKey("settings_page") != openProfilesAction.arguments.containsKey("settings_page")) {
				return false;
			}
			if (getSettingsPage() == null ? openProfilesAction.getSettingsPage() != null : !getSettingsPage().equals(openProfilesAction.getSettingsPage())) {
				return false;
			}
			if (this.arguments.containsKey("peldevik_profile_id") != openProfilesAction.arguments.containsKey("peldevik_profile_id")) {
				return false;
			}
			if (getPeldevikProfileId() == null ? openProfilesAction.getPeldevikProfileId() != null : !getPeldevikProfileId().equals(openProfilesAction.getPeldevikProfileId())) {
				return false;
			}
			if (this.arguments.containsKey("setting_key") != openProfilesAction.arguments.containsKey("setting_key")) {
				return false;
			}
			if (getSettingKey() == null ? openProfilesAction.getSettingKey() == null : getSettingKey().equals(openProfilesAction.getSettingKey())) {
				return getActionId() == openProfilesAction.getActionId();
			}
			return false;
		}

		public int hashCode() {
			// With nothing set: (0 + 31) * 31 = 961, then 961 * 31 = 29791, then 29791 * 31 =
			// 923521, plus the action id.
			return (((((((getSettingsPage() != null ? getSettingsPage().hashCode() : 0) + 31) * 31) + (getPeldevikProfileId() != null ? getPeldevikProfileId().hashCode() : 0)) * 31) + (getSettingKey() != null ? getSettingKey().hashCode() : 0)) * 31) + getActionId();
		}

		public String toString() {
			return "ActionOpenProfiles(actionId=" + getActionId() + "){settingsPage=" + getSettingsPage() + ", peldevikProfileId=" + getPeldevikProfileId() + ", settingKey=" + getSettingKey() + "}";
		}
	}

	public static OpenProfilesAction openProfiles() {
		return new OpenProfilesAction();
	}
}
