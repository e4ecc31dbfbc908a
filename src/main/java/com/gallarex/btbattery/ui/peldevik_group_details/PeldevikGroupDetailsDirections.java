/*
 * Builds navigation actions for the group-details screen. Each static factory returns a new Action
 * whose id comes from ResourceIdsC and whose arguments sit in a private map keyed by argument
 * name. getArguments copies that map into a Bundle under the same keys, and the typed getters read
 * it back. equals, hashCode and toString are derived from the argument values and the action id,
 * so two actions built from equal strings compare equal. Five of the six constructors reject a
 * null id with IllegalArgumentException; the statistics action accepts nulls.
 */
package com.gallarex.btbattery.ui.peldevik_group_details;

import android.os.Bundle;

import java.util.HashMap;

import app.ids.ResourceIdsC;
import navigation.Action;

/**
 * Holds static factories only; each call builds a new action object, so callers never share an
 * instance.
 */
public abstract class PeldevikGroupDetailsDirections {
    /**
     * Throws IllegalArgumentException when str is null, because the constructor checks it before
     * storing it.
     */
    public static OpenSettingsAction openSettings(String str) {
        return new OpenSettingsAction(str);
    }

    /**
     * Either argument may be null; the constructor stores both without checking, and getArguments
     * then writes null strings into the Bundle.
     */
    public static OpenStatisticAction openStatistic(String str, String str2) {
        return new OpenStatisticAction(str, str2);
    }

    /**
     * str becomes the boost_id argument; the constructor rejects null.
     */
    public static OpenBoostSettingsAction openBoostSettings(String str) {
        return new OpenBoostSettingsAction(str);
    }

    /**
     * str becomes group_id; a null value throws IllegalArgumentException.
     */
    public static RenameGroupAction renameGroup(String str) {
        return new RenameGroupAction(str);
    }

    /**
     * Same null rule as openSettings, but this uses the actionUpdatePeldevik id and carries no
     * notification flag.
     */
    public static UpdatePeldevikAction updatePeldevik(String str) {
        return new UpdatePeldevikAction(str);
    }

    /**
     * str becomes group_id for the chooser action; the constructor rejects null.
     */
    public static ChoosePeldevikForGroupAction choosePeldevikForGroup(String str) {
        return new ChoosePeldevikForGroupAction(str);
    }

    /**
     * Carries a required controller id and an optional is_opened_from_notification flag that
     * defaults to false.
     */
    public static class OpenSettingsAction implements Action {
        /**
         * Raw map from argument name to value; only the constructor writes to it, and the getters
         * cast values back to String or Boolean.
         */
        private final HashMap arguments;

        /**
         * Private, so instances come only from openSettings; the null check runs before the put,
         * so the map never holds a null controller id.
         */
        private OpenSettingsAction(String str) {
            this.arguments = new HashMap();
            if (str == null) {
                throw new IllegalArgumentException("Argument \"peldevik_controller_id\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("peldevik_controller_id", str);
        }

        @Override
        public int getActionId() {
            return ResourceIdsC.actionOpenSettings;
        }

        @Override
        public Bundle getArguments() {
            Bundle bundle = new Bundle();
            // After construction the key is present, so this branch always runs.
            if (this.arguments.containsKey("peldevik_controller_id")) {
                bundle.putString("peldevik_controller_id", (String) this.arguments.get("peldevik_controller_id"));
            }
            // The flag is written as false when the map lacks it; the constructor never stores it,
            // so a newly built action sends false.
            bundle.putBoolean("is_opened_from_notification", this.arguments.containsKey("is_opened_from_notification") ? (boolean) ((Boolean) this.arguments.get("is_opened_from_notification")).booleanValue() : false);
            return bundle;
        }

        /**
         * Reads the same flag that getArguments writes, falling back to false when the key is
         * missing.
         */
        public boolean isOpenedFromNotification() {
            return this.arguments.containsKey("is_opened_from_notification") ? ((Boolean) this.arguments.get("is_opened_from_notification")).booleanValue() : false;
        }

        public String getPeldevikControllerId() {
            return (String) this.arguments.get("peldevik_controller_id");
        }

        /**
         * Equal only to another object of exactly this class with the same key presence,
         * controller id, flag and action id; getClass is compared, so subclasses never compare
         * equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            OpenSettingsAction openSettingsAction = (OpenSettingsAction) obj;
            // Key presence is compared first, so a missing key and a key mapped to null count as
            // different.
            if (this.arguments.containsKey("peldevik_controller_id") != openSettingsAction.arguments.containsKey("peldevik_controller_id")) {
                return false;
            }
            // Null-safe comparison: two null ids match, but one null and one non-null id do not.
            if (getPeldevikControllerId() == null ? openSettingsAction.getPeldevikControllerId() != null : !getPeldevikControllerId().equals(openSettingsAction.getPeldevikControllerId())) {
                return false;
            }
            if (this.arguments.containsKey("is_opened_from_notification") != openSettingsAction.arguments.containsKey("is_opened_from_notification")) {
                return false;
            }
            if (isOpenedFromNotification() != openSettingsAction.isOpenedFromNotification()) {
                return false;
            }
            // Both sides read the same constant, so this holds once the arguments match.
            return getActionId() == openSettingsAction.getActionId();
        }

        @Override
        public int hashCode() {
            // Folds the id hash, the flag and the action id with multiplier 31. For example, id
            // hash 1 and flag false give (1+31)*31=992, then 992*31=30752, plus the action id; int
            // overflow wraps around silently.
            return (((((getPeldevikControllerId() != null ? getPeldevikControllerId().hashCode() : 0) + 31) * 31) + (isOpenedFromNotification() ? 1 : 0)) * 31) + getActionId();
        }

        @Override
        public String toString() {
            // Debug text of the form ActionOpenSettings(actionId=N){peldevikControllerId=...,
            // isOpenedFromNotification=false}.
            return "ActionOpenSettings(actionId=" + getActionId() + "){peldevikControllerId=" + getPeldevikControllerId() + ", isOpenedFromNotification=" + isOpenedFromNotification() + "}";
        }
    }

    /**
     * Carries a controller id and a group id, both stored as given with no null check.
     */
    public static class OpenStatisticAction implements Action {
        private final HashMap arguments;

        /**
         * Both keys are always put, even with null values, so containsKey is true for each and
         * equals goes on to compare the values themselves.
         */
        private OpenStatisticAction(String str, String str2) {
            this.arguments = new HashMap();
            this.arguments.put("peldevik_controller_id", str);
            this.arguments.put("peldevik_group_id", str2);
        }

        @Override
        public int getActionId() {
            return ResourceIdsC.actionOpenStatistic;
        }

        @Override
        public Bundle getArguments() {
            // Each containsKey check passes after construction, so both keys always reach the
            // Bundle, possibly holding null.
            Bundle bundle = new Bundle();
            if (this.arguments.containsKey("peldevik_controller_id")) {
                bundle.putString("peldevik_controller_id", (String) this.arguments.get("peldevik_controller_id"));
            }
            if (this.arguments.containsKey("peldevik_group_id")) {
                bundle.putString("peldevik_group_id", (String) this.arguments.get("peldevik_group_id"));
            }
            return bundle;
        }

        public String getPeldevikControllerId() {
            return (String) this.arguments.get("peldevik_controller_id");
        }

        public String getPeldevikGroupId() {
            return (String) this.arguments.get("peldevik_group_id");
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            OpenStatisticAction openStatisticAction = (OpenStatisticAction) obj;
            if (this.arguments.containsKey("peldevik_controller_id") != openStatisticAction.arguments.containsKey("peldevik_controller_id")) {
                return false;
            }
            if (getPeldevikControllerId() == null ? openStatisticAction.getPeldevikControllerId() != null : !getPeldevikControllerId().equals(openStatisticAction.getPeldevikControllerId())) {
                return false;
            }
            if (this.arguments.containsKey("peldevik_group_id") != openStatisticAction.arguments.containsKey("peldevik_group_id")) {
                return false;
            }
            if (getPeldevikGroupId() == null ? openStatisticAction.getPeldevikGroupId() != null : !getPeldevikGroupId().equals(openStatisticAction.getPeldevikGroupId())) {
                return false;
            }
            return getActionId() == openStatisticAction.getActionId();
        }

        @Override
        public int hashCode() {
            // Computes controller hash plus 31, times 31, plus group hash, times 31, plus the
            // action id. With both ids null this gives (0+31)*31=961, then 961*31=29791, plus the
            // action id.
            return ((((getPeldevikControllerId() != null ? getPeldevikControllerId().hashCode() : 0) + 31) * 31) + (getPeldevikGroupId() != null ? getPeldevikGroupId().hashCode() : 0)) * 31 + getActionId();
        }

        @Override
        public String toString() {
            // Builds the same style of debug string as the other actions, listing both ids.
            StringBuilder sb = new StringBuilder();
            sb.append("ActionOpenStatistic(actionId=");
            sb.append(getActionId());
            sb.append("){peldevikControllerId=");
            sb.append(getPeldevikControllerId());
            sb.append(", peldevikGroupId=");
            sb.append(getPeldevikGroupId());
            sb.append("}");
            return sb.toString();
        }
    }

    /**
     * Requires a boost id; its flag key is opened_from_notification, unlike the settings action's
     * is_opened_from_notification.
     */
    public static class OpenBoostSettingsAction implements Action {
        private final HashMap arguments;

        /**
         * Rejects null before storing, so getBoostId never returns null for an instance built
         * here.
         */
        private OpenBoostSettingsAction(String str) {
            this.arguments = new HashMap();
            if (str == null) {
                throw new IllegalArgumentException("Argument \"boost_id\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("boost_id", str);
        }

        @Override
        public int getActionId() {
            return ResourceIdsC.actionOpenBoostSettings;
        }

        @Override
        public Bundle getArguments() {
            Bundle bundle = new Bundle();
            if (this.arguments.containsKey("boost_id")) {
                bundle.putString("boost_id", (String) this.arguments.get("boost_id"));
            }
            // Written as false unless the map holds the flag, which the constructor never stores.
            bundle.putBoolean("opened_from_notification", this.arguments.containsKey("opened_from_notification") ? (boolean) ((Boolean) this.arguments.get("opened_from_notification")).booleanValue() : false);
            return bundle;
        }

        public String getBoostId() {
            return (String) this.arguments.get("boost_id");
        }

        /**
         * Defaults to false when the key is absent, matching what getArguments writes.
         */
        public boolean isOpenedFromNotification() {
            return this.arguments.containsKey("opened_from_notification") ? ((Boolean) this.arguments.get("opened_from_notification")).booleanValue() : false;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            OpenBoostSettingsAction openBoostSettingsAction = (OpenBoostSettingsAction) obj;
            if (this.arguments.containsKey("boost_id") != openBoostSettingsAction.arguments.containsKey("boost_id")) {
                return false;
            }
            if (getBoostId() == null ? openBoostSettingsAction.getBoostId() != null : !getBoostId().equals(openBoostSettingsAction.getBoostId())) {
                return false;
            }
            if (this.arguments.containsKey("opened_from_notification") != openBoostSettingsAction.arguments.containsKey("opened_from_notification")) {
                return false;
            }
            if (isOpenedFromNotification() != openBoostSettingsAction.isOpenedFromNotification()) {
                return false;
            }
            return getActionId() == openBoostSettingsAction.getActionId();
        }

        @Override
        public int hashCode() {
            // Uses the same folding as the settings action, with the boost id hash first and the
            // flag counted as 0 or 1.
            return (((((getBoostId() != null ? getBoostId().hashCode() : 0) + 31) * 31) + (isOpenedFromNotification() ? 1 : 0)) * 31) + getActionId();
        }

        @Override
        public String toString() {
            return "ActionOpenBoostSettings(actionId=" + getActionId() + "){boostId=" + getBoostId() + ", openedFromNotification=" + isOpenedFromNotification() + "}";
        }
    }

    /**
     * Carries one required group id for the rename destination.
     */
    public static class RenameGroupAction implements Action {
        private final HashMap arguments;

        /**
         * A null value throws before the put, so the map always holds a non-null group_id.
         */
        private RenameGroupAction(String str) {
            this.arguments = new HashMap();
            if (str == null) {
                throw new IllegalArgumentException("Argument \"group_id\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("group_id", str);
        }

        @Override
        public int getActionId() {
            return ResourceIdsC.actionRenameGroup;
        }

        @Override
        public Bundle getArguments() {
            Bundle bundle = new Bundle();
            if (this.arguments.containsKey("group_id")) {
                bundle.putString("group_id", (String) this.arguments.get("group_id"));
            }
            return bundle;
        }

        public String getGroupId() {
            return (String) this.arguments.get("group_id");
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            RenameGroupAction renameGroupAction = (RenameGroupAction) obj;
            if (this.arguments.containsKey("group_id") != renameGroupAction.arguments.containsKey("group_id")) {
                return false;
            }
            if (getGroupId() == null ? renameGroupAction.getGroupId() != null : !getGroupId().equals(renameGroupAction.getGroupId())) {
                return false;
            }
            return getActionId() == renameGroupAction.getActionId();
        }

        @Override
        public int hashCode() {
            // Two-term fold: (groupHash+31)*31 plus the action id. For example, group hash 2 gives
            // 33*31=1023, plus the action id.
            return (((getGroupId() != null ? getGroupId().hashCode() : 0) + 31) * 31) + getActionId();
        }

        @Override
        public String toString() {
            return "ActionRenameGroup(actionId=" + getActionId() + "){groupId=" + getGroupId() + "}";
        }
    }

    /**
     * Carries one required controller id and, unlike the settings action, writes no notification
     * flag into the Bundle.
     */
    public static class UpdatePeldevikAction implements Action {
        private final HashMap arguments;

        /**
         * The null check comes before the put, matching the settings action.
         */
        private UpdatePeldevikAction(String str) {
            this.arguments = new HashMap();
            if (str == null) {
                throw new IllegalArgumentException("Argument \"peldevik_controller_id\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("peldevik_controller_id", str);
        }

        @Override
        public int getActionId() {
            return ResourceIdsC.actionUpdatePeldevik;
        }

        @Override
        public Bundle getArguments() {
            Bundle bundle = new Bundle();
            if (this.arguments.containsKey("peldevik_controller_id")) {
                bundle.putString("peldevik_controller_id", (String) this.arguments.get("peldevik_controller_id"));
            }
            return bundle;
        }

        public String getPeldevikControllerId() {
            return (String) this.arguments.get("peldevik_controller_id");
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            UpdatePeldevikAction updatePeldevikAction = (UpdatePeldevikAction) obj;
            if (this.arguments.containsKey("peldevik_controller_id") != updatePeldevikAction.arguments.containsKey("peldevik_controller_id")) {
                return false;
            }
            if (getPeldevikControllerId() == null ? updatePeldevikAction.getPeldevikControllerId() != null : !getPeldevikControllerId().equals(updatePeldevikAction.getPeldevikControllerId())) {
                return false;
            }
            return getActionId() == updatePeldevikAction.getActionId();
        }

        @Override
        public int hashCode() {
            // Uses the same two-term fold as the rename action, over the controller id hash.
            return (((getPeldevikControllerId() != null ? getPeldevikControllerId().hashCode() : 0) + 31) * 31) + getActionId();
        }

        @Override
        public String toString() {
            return "ActionUpdatePeldevik(actionId=" + getActionId() + "){peldevikControllerId=" + getPeldevikControllerId() + "}";
        }
    }

    /**
     * Carries one required group id, like the rename action; because equals compares classes, the
     * two never compare equal even with the same id.
     */
    public static class ChoosePeldevikForGroupAction implements Action {
        private final HashMap arguments;

        /**
         * Rejects null, so getGroupId returns the stored non-null id.
         */
        private ChoosePeldevikForGroupAction(String str) {
            this.arguments = new HashMap();
            if (str == null) {
                throw new IllegalArgumentException("Argument \"group_id\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("group_id", str);
        }

        @Override
        public int getActionId() {
            return ResourceIdsC.actionChoosePeldevikForGroup;
        }

        @Override
        public Bundle getArguments() {
            Bundle bundle = new Bundle();
            if (this.arguments.containsKey("group_id")) {
                bundle.putString("group_id", (String) this.arguments.get("group_id"));
            }
            return bundle;
        }

        public String getGroupId() {
            return (String) this.arguments.get("group_id");
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ChoosePeldevikForGroupAction choosePeldevikForGroupAction = (ChoosePeldevikForGroupAction) obj;
            if (this.arguments.containsKey("group_id") != choosePeldevikForGroupAction.arguments.containsKey("group_id")) {
                return false;
            }
            if (getGroupId() == null ? choosePeldevikForGroupAction.getGroupId() != null : !getGroupId().equals(choosePeldevikForGroupAction.getGroupId())) {
                return false;
            }
            return getActionId() == choosePeldevikForGroupAction.getActionId();
        }

        @Override
        public int hashCode() {
            // Uses the same formula as the rename action, with this class's action id.
            return (((getGroupId() != null ? getGroupId().hashCode() : 0) + 31) * 31) + getActionId();
        }

        @Override
        public String toString() {
            // Debug text naming the group id.
            return "ActionChoosePeldevikForGroup(actionId=" + getActionId() + "){groupId=" + getGroupId() + "}";
        }
    }
}
