/*
 * Each of the four direction classes pairs a fixed action id with the arguments its target screen
 * reads, and is built only through its matching static factory because its constructor is private.
 * Arguments live in an untyped map, so every getter casts on read, and getArguments copies them
 * into a new Bundle on each call. equals checks whether a key is present before comparing values,
 * which keeps an absent key apart from one mapped to null. hashCode mixes the same values in the
 * same order, so equal directions hash alike.
 */
package com.gallarex.btbattery.ui.peldevik_details;

import android.os.Bundle;

import java.util.HashMap;

import androidx.navigation.NavDirections;

import resources.IdResourceIds;

/**
 * Typed navigation directions that leave the PeldeVik details screen. Each class builds its Bundle
 * from an argument map.
 */
public abstract class PeldeVikActions {
	/**
	 * Carries a required boost id and an opened-from-notification flag; the constructor stores
	 * only the id, so the flag reads as false while its key is absent from the map.
	 */
	public static class OpenBoostSettingsAction implements NavDirections {
		/**
		 * Keys are the Bundle argument names; values are a String id or a Boolean flag, which the
		 * getters cast back.
		 */
		private final HashMap arguments;

		private OpenBoostSettingsAction(String str) {
			HashMap hashMap = new HashMap();
			this.arguments = hashMap;
			// A null id is rejected here rather than when the Bundle is built, so every instance
			// holds boost_id.
			if (str != null) {
				hashMap.put("boost_id", str);
				return;
			}
			throw new IllegalArgumentException("Argument \"boost_id\" is marked as non-null but was passed a null value.");
		}

		@Override
		public Bundle getArguments() {
			Bundle bundle = new Bundle();
			if (this.arguments.containsKey("boost_id")) {
				bundle.putString("boost_id", (String) this.arguments.get("boost_id"));
			}
			// The flag is always written, as false when absent, so the target always finds a
			// boolean under this key.
			bundle.putBoolean("opened_from_notification", this.arguments.containsKey("opened_from_notification") ? ((Boolean) this.arguments.get("opened_from_notification")).booleanValue() : false);
			return bundle;
		}

		@Override
		public int getActionId() {
			return IdResourceIds.actionOpenBoostSettings;
		}

		public String getBoostId() {
			return (String) this.arguments.get("boost_id");
		}

		public boolean isOpenedFromNotification() {
			return this.arguments.containsKey("opened_from_notification") ? ((Boolean) this.arguments.get("opened_from_notification")).booleanValue() : false;
		}

		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}
			OpenBoostSettingsAction openBoostSettingsAction = (OpenBoostSettingsAction) obj;
			// Presence is compared first: a map lacking boost_id differs from one that maps it,
			// even though both getters would return null.
			if (this.arguments.containsKey("boost_id") != openBoostSettingsAction.arguments.containsKey("boost_id")) {
				return false;
			}
			if (getBoostId() == null ? openBoostSettingsAction.getBoostId() == null : getBoostId().equals(openBoostSettingsAction.getBoostId())) {
				return this.arguments.containsKey("opened_from_notification") == openBoostSettingsAction.arguments.containsKey("opened_from_notification") && isOpenedFromNotification() == openBoostSettingsAction.isOpenedFromNotification() && getActionId() == openBoostSettingsAction.getActionId();
			}
			return false;
		}

		public int hashCode() {
			// Worked example: for boost id "a" (hashCode 97) and a false flag, (97 + 31) * 31 =
			// 3968, then 3968 * 31 = 123008, plus the action id.
			return ((((getBoostId() != null ? getBoostId().hashCode() : 0) + 31) * 31) + (isOpenedFromNotification() ? 1 : 0)) * 31 + getActionId();
		}

		public String toString() {
			return "ActionOpenBoostSettings(actionId=" + getActionId() + "){boostId=" + getBoostId() + ", openedFromNotification=" + isOpenedFromNotification() + "}";
		}
	}

	/**
	 * Same shape as OpenBoostSettingsAction but with only the required boost id and no flag, so
	 * its Bundle holds the single key boost_id.
	 */
	public static class OpenBoostStatsAction implements NavDirections {
		private final HashMap arguments;

		private OpenBoostStatsAction(String str) {
			HashMap hashMap = new HashMap();
			this.arguments = hashMap;
			if (str != null) {
				hashMap.put("boost_id", str);
				return;
			}
			throw new IllegalArgumentException("Argument \"boost_id\" is marked as non-null but was passed a null value.");
		}

		@Override
		public Bundle getArguments() {
			Bundle bundle = new Bundle();
			if (this.arguments.containsKey("boost_id")) {
				bundle.putString("boost_id", (String) this.arguments.get("boost_id"));
			}
			return bundle;
		}

		@Override
		public int getActionId() {
			return IdResourceIds.actionOpenBoostStats;
		}

		public String getBoostId() {
			return (String) this.arguments.get("boost_id");
		}

		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}
			OpenBoostStatsAction openBoostStatsAction = (OpenBoostStatsAction) obj;
			if (this.arguments.containsKey("boost_id") != openBoostStatsAction.arguments.containsKey("boost_id")) {
				return false;
			}
			if (getBoostId() == null ? openBoostStatsAction.getBoostId() == null : getBoostId().equals(openBoostStatsAction.getBoostId())) {
				return getActionId() == openBoostStatsAction.getActionId();
			}
			return false;
		}

		public int hashCode() {
			// With boost id "a": (97 + 31) * 31 = 3968, plus the action id; no flag term is mixed
			// in.
			return ((getBoostId() != null ? getBoostId().hashCode() : 0) + 31) * 31 + getActionId();
		}

		public String toString() {
			return "ActionOpenBoostStats(actionId=" + getActionId() + "){boostId=" + getBoostId() + "}";
		}
	}

	/**
	 * Mirrors OpenBoostSettingsAction but is keyed by peldevik_controller_id, and its flag key is
	 * is_opened_from_notification, not the opened_from_notification key used by the boost settings
	 * direction.
	 */
	public static class OpenSettingsAction implements NavDirections {
		private final HashMap arguments;

		/**
		 * peldevik_controller_id is required and null throws, so the Bundle always has this key.
		 */
		private OpenSettingsAction(String str) {
			HashMap hashMap = new HashMap();
			this.arguments = hashMap;
			if (str != null) {
				hashMap.put("peldevik_controller_id", str);
				return;
			}
			throw new IllegalArgumentException("Argument \"peldevik_controller_id\" is marked as non-null but was passed a null value.");
		}

		@Override
		public Bundle getArguments() {
			Bundle bundle = new Bundle();
			if (this.arguments.containsKey("peldevik_controller_id")) {
				bundle.putString("peldevik_controller_id", (String) this.arguments.get("peldevik_controller_id"));
			}
			// Written even when absent, as false, matching what isOpenedFromNotification returns.
			bundle.putBoolean("is_opened_from_notification", this.arguments.containsKey("is_opened_from_notification") ? ((Boolean) this.arguments.get("is_opened_from_notification")).booleanValue() : false);
			return bundle;
		}

		@Override
		public int getActionId() {
			return IdResourceIds.actionOpenSettings;
		}

		public boolean isOpenedFromNotification() {
			return this.arguments.containsKey("is_opened_from_notification") ? ((Boolean) this.arguments.get("is_opened_from_notification")).booleanValue() : false;
		}

		public String getPeldevikControllerId() {
			return (String) this.arguments.get("peldevik_controller_id");
		}

		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}
			OpenSettingsAction openSettingsAction = (OpenSettingsAction) obj;
			if (this.arguments.containsKey("peldevik_controller_id") != openSettingsAction.arguments.containsKey("peldevik_controller_id")) {
				return false;
			}
			if (getPeldevikControllerId() == null ? openSettingsAction.getPeldevikControllerId() == null : getPeldevikControllerId().equals(openSettingsAction.getPeldevikControllerId())) {
				return this.arguments.containsKey("is_opened_from_notification") == openSettingsAction.arguments.containsKey("is_opened_from_notification") && isOpenedFromNotification() == openSettingsAction.isOpenedFromNotification() && getActionId() == openSettingsAction.getActionId();
			}
			return false;
		}

		public int hashCode() {
			return ((((getPeldevikControllerId() != null ? getPeldevikControllerId().hashCode() : 0) + 31) * 31) + (isOpenedFromNotification() ? 1 : 0)) * 31 + getActionId();
		}

		public String toString() {
			return "ActionOpenSettings(actionId=" + getActionId() + "){peldevikControllerId=" + getPeldevikControllerId() + ", isOpenedFromNotification=" + isOpenedFromNotification() + "}";
		}
	}

	/**
	 * Takes two ids and, unlike the other directions, checks neither for null.
	 */
	public static class OpenStatsAction implements NavDirections {
		private final HashMap arguments;

		private OpenStatsAction(String str, String str2) {
			HashMap hashMap = new HashMap();
			this.arguments = hashMap;
			// Both keys are put even for null values, so getArguments always writes both, possibly
			// as null strings, and equals counts a null id as present.
			hashMap.put("peldevik_controller_id", str);
			hashMap.put("peldevik_group_id", str2);
		}

		@Override
		public Bundle getArguments() {
			Bundle bundle = new Bundle();
			if (this.arguments.containsKey("peldevik_controller_id")) {
				bundle.putString("peldevik_controller_id", (String) this.arguments.get("peldevik_controller_id"));
			}
			if (this.arguments.containsKey("peldevik_group_id")) {
				bundle.putString("peldevik_group_id", (String) this.arguments.get("peldevik_group_id"));
			}
			return bundle;
		}

		@Override
		public int getActionId() {
			return IdResourceIds.actionOpenStats;
		}

		public String getPeldevikControllerId() {
			return (String) this.arguments.get("peldevik_controller_id");
		}

		public String getPeldevikGroupId() {
			return (String) this.arguments.get("peldevik_group_id");
		}

		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}
			OpenStatsAction openStatsAction = (OpenStatsAction) obj;
			if (this.arguments.containsKey("peldevik_controller_id") != openStatsAction.arguments.containsKey("peldevik_controller_id")) {
				return false;
			}
			if (getPeldevikControllerId() == null ? openStatsAction.getPeldevikControllerId() != null : !getPeldevikControllerId().equals(openStatsAction.getPeldevikControllerId())) {
				return false;
			}
			if (this.arguments.containsKey("peldevik_group_id") != openStatsAction.arguments.containsKey("peldevik_group_id")) {
				return false;
			}
			if (getPeldevikGroupId() == null ? openStatsAction.getPeldevikGroupId() == null : getPeldevikGroupId().equals(openStatsAction.getPeldevikGroupId())) {
				return getActionId() == openStatsAction.getActionId();
			}
			return false;
		}

		public int hashCode() {
			// With a null controller id and a null group id: (0 + 31) * 31 = 961, then 961 * 31 =
			// 29791, plus the action id.
			return ((((getPeldevikControllerId() != null ? getPeldevikControllerId().hashCode() : 0) + 31) * 31) + (getPeldevikGroupId() != null ? getPeldevikGroupId().hashCode() : 0)) * 31 + getActionId();
		}

		public String toString() {
			return "ActionOpenStats(actionId=" + getActionId() + "){peldevikControllerId=" + getPeldevikControllerId() + ", peldevikGroupId=" + getPeldevikGroupId() + "}";
		}
	}

	/**
	 * The constructor throws IllegalArgumentException when str is null.
	 */
	public static OpenBoostSettingsAction openBoostSettings(String str) {
		return new OpenBoostSettingsAction(str);
	}

	/**
	 * The constructor throws IllegalArgumentException when str is null.
	 */
	public static OpenBoostStatsAction openBoostStats(String str) {
		return new OpenBoostStatsAction(str);
	}

	public static OpenSettingsAction openSettings(String str) {
		return new OpenSettingsAction(str);
	}

	/**
	 * The only factory here that accepts nulls. PeldeVikDetailsFragment passes a null group id.
	 */
	public static OpenStatsAction openStats(String str, String str2) {
		return new OpenStatsAction(str, str2);
	}
}
