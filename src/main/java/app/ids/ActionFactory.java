/*
 * Builds navigation actions that keep their arguments in a HashMap under string keys and turn them
 * into an Android Bundle. Each action type reports a fixed id from ResourceIdsC. equals and
 * hashCode are defined over the stored arguments plus that id, so two separately built actions
 * with the same arguments compare equal. The no-op action is a plain ActionWithId with no
 * arguments.
 */
package app.ids;

import android.os.Bundle;
import android.os.Parcelable;

import com.gallarex.btbattery.ui.common.ParcelableWorkspaceProfileId;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

import navigation.Action;
import navigation.ActionWithId;

/**
 * Only static factories and nested action types; the class is abstract and is used without
 * instances.
 */
public abstract class ActionFactory {
    public static Action createNoOpAction() {
        return new ActionWithId(ResourceIdsC.actionNoOp);
    }


    public static ActionViewDevicesInProfile createViewDevicesInProfile(ParcelableWorkspaceProfileId workspaceProfileId) {
        return new ActionViewDevicesInProfile(workspaceProfileId);
    }

    /**
     * The constructor stores only the profile id, which may be null. The flag key is read with a
     * default of false when it is absent.
     */
    public static class ActionViewDevicesInProfile implements Action {
        private final HashMap arguments = new HashMap();

        private ActionViewDevicesInProfile(ParcelableWorkspaceProfileId workspaceProfileId) {
            arguments.put("workspace_profile_id", workspaceProfileId);
        }

        public boolean isUseActiveWorkspaceProfile() {
            // An absent key reads as false; a present key holding null would throw
            // NullPointerException on unboxing.
            return arguments.containsKey("use_active_workspace_profile") ? (((Boolean) arguments.get("use_active_workspace_profile"))) : false;
        }

        public ParcelableWorkspaceProfileId getWorkspaceProfileId() {
            return (((ParcelableWorkspaceProfileId) arguments.get("workspace_profile_id")));
        }

        @Override
        public int getActionId() {
            return ResourceIdsC.actionViewDevicesInProfile;
        }

        @Override
        public Bundle toBundle() {
            Bundle __result = new Bundle();
            // Always true for instances made by the constructor, since it stores the id even when
            // the id is null.
            if (arguments.containsKey("workspace_profile_id")) {
                ParcelableWorkspaceProfileId workspaceProfileId = (ParcelableWorkspaceProfileId) arguments.get("workspace_profile_id");
                // A null id always goes through putParcelable. A non-null id uses putParcelable if
                // the class is Parcelable, otherwise putSerializable if it is Serializable, and
                // otherwise the method throws UnsupportedOperationException.
                if (Parcelable.class.isAssignableFrom(ParcelableWorkspaceProfileId.class) || workspaceProfileId == null) {
                    __result.putParcelable("workspace_profile_id", ((Parcelable) Parcelable.class.cast(workspaceProfileId)));
                } else if (Serializable.class.isAssignableFrom(ParcelableWorkspaceProfileId.class)) {
                    __result.putSerializable("workspace_profile_id", ((Serializable) Serializable.class.cast(workspaceProfileId)));
                } else {
                    throw new UnsupportedOperationException(ParcelableWorkspaceProfileId.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
                }
            }
            // The flag is always written, as false when unset, so readers of the Bundle always
            // find this key.
            __result.putBoolean("use_active_workspace_profile", arguments.containsKey("use_active_workspace_profile") ? (Boolean) arguments.get("use_active_workspace_profile") : false);
            return __result;
        }

        /**
         * Compares key presence as well as values, so a key mapped to null differs from a missing
         * key. It then compares the profile id with equals, the flag and the action id.
         */
        @SuppressWarnings("unchecked")
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }

            ActionViewDevicesInProfile that = (ActionViewDevicesInProfile) object;
            if (arguments.containsKey("workspace_profile_id") != that.arguments.containsKey("workspace_profile_id")) {
                return false;
            }
            if (getWorkspaceProfileId() != null ? !getWorkspaceProfileId().equals(that.getWorkspaceProfileId()) : that.getWorkspaceProfileId() != null) {
                return false;
            }
            if (arguments.containsKey("use_active_workspace_profile") != that.arguments.containsKey("use_active_workspace_profile")) {
                return false;
            }
            if (isUseActiveWorkspaceProfile() != that.isUseActiveWorkspaceProfile()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }

            return true;
        }

        /**
         * Hashes the same fields equals checks (profile id, flag and action id), so equal actions
         * hash alike; a null id contributes 0.
         */
        @Override
        public int hashCode() {
            int result = 1;
            result = 31 * result + (getWorkspaceProfileId() != null ? getWorkspaceProfileId().hashCode() : 0);
            result = 31 * result + (isUseActiveWorkspaceProfile() ? 1 : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionViewDevicesInProfile(actionId=" + getActionId() + "){" +
                    "workspaceProfileId=" + getWorkspaceProfileId() +
                    ", useActiveWorkspaceProfile=" + isUseActiveWorkspaceProfile() +
                    "}";
        }
    }

    /**
     * The array is stored by reference, so changing it later changes this action's ids, its
     * equality and its hash.
     */
    public static ActionCreateGroupForMoonrays createGroupForMoonrays(String[] peldevikIds) {
        return new ActionCreateGroupForMoonrays(peldevikIds);
    }

    /**
     * Works like createGroupForMoonrays, with the array kept by reference under "battery_ids".
     */
    public static ActionCreateGroupForBatteries createGroupForBatteries(String[] batteryIds) {
        return new ActionCreateGroupForBatteries(batteryIds);
    }

    /**
     * Null ids are rejected at construction, so "peldevik_ids" is always present in the map.
     */
    public static class ActionCreateGroupForMoonrays implements Action {
        private final HashMap arguments = new HashMap();

        private ActionCreateGroupForMoonrays(String[] peldevikIds) {
            if (peldevikIds == null) {
                throw new IllegalArgumentException("Argument \"peldevik_ids\" is marked as non-null but was passed a null value.");
            }
            arguments.put("peldevik_ids", peldevikIds);
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }

            ActionCreateGroupForMoonrays that = (ActionCreateGroupForMoonrays) object;
            if (arguments.containsKey("peldevik_ids") != that.arguments.containsKey("peldevik_ids")) {
                return false;
            }
            // Arrays.equals compares contents, so two actions built from different arrays holding
            // the same ids in the same order are equal.
            if (!Arrays.equals(getPeldevikIds(), that.getPeldevikIds())) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            // Arrays.hashCode hashes the contents, which keeps hashCode consistent with the
            // content-based equals.
            result = 31 * result + (getPeldevikIds() != null ? java.util.Arrays.hashCode(getPeldevikIds()) : 0);
            result = 31 * result + getActionId();
            return result;
        }

        /**
         * Concatenating a String[] uses Object.toString, so the ids appear as a type-and-hash
         * token rather than as their values.
         */
        @Override
        public String toString() {
            return "ActionCreateGroupForMoonrays(actionId=" + getActionId() + "){" +
                    "peldevikIds=" + getPeldevikIds() +
                    "}";
        }

        @Override
        public int getActionId() {
            return ResourceIdsC.actionCreateGroupForMoonrays;
        }

        @Override
        public Bundle toBundle() {
            Bundle __result = new Bundle();
            // The key is always present for constructed instances, so the Bundle holds exactly
            // this one string array.
            if (arguments.containsKey("peldevik_ids")) {
                String[] peldevikIds = (String[]) arguments.get("peldevik_ids");
                __result.putStringArray("peldevik_ids", peldevikIds);
            }
            return __result;
        }

        /**
         * Returns the stored array itself, not a copy.
         */
        public String[] getPeldevikIds() {
            return (String[]) arguments.get("peldevik_ids");
        }
    }

    /**
     * Same contract as the peldevik action: non-null ids, one key "battery_ids", and a Bundle with
     * only that key.
     */
    public static class ActionCreateGroupForBatteries implements Action {
        private final HashMap arguments = new HashMap();

        private ActionCreateGroupForBatteries(String[] batteryIds) {
            if (batteryIds == null) {
                throw new IllegalArgumentException("Argument \"battery_ids\" is marked as non-null but was passed a null value.");
            }
            arguments.put("battery_ids", batteryIds);
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }

            ActionCreateGroupForBatteries that = (ActionCreateGroupForBatteries) object;
            if (arguments.containsKey("battery_ids") != that.arguments.containsKey("battery_ids")) {
                return false;
            }
            // Contents are compared in order, so the same ids in a different order are not equal.
            if (!Arrays.equals(getBatteryIds(), that.getBatteryIds())) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            // Hashes the array contents to match the content comparison in equals.
            result = 31 * result + (getBatteryIds() != null ? java.util.Arrays.hashCode(getBatteryIds()) : 0);
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            // As with the peldevik action, the array prints through Object.toString.
            return "ActionCreateGroupForBatteries(actionId=" + getActionId() + "){" +
                    "batteryIds=" + getBatteryIds() +
                    "}";
        }

        @Override
        public int getActionId() {
            return ResourceIdsC.actionCreateGroupForBatteries;
        }

        @Override
        public Bundle toBundle() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("battery_ids")) {
                String[] batteryIds = (String[]) arguments.get("battery_ids");
                __result.putStringArray("battery_ids", batteryIds);
            }
            return __result;
        }

        /**
         * Returns the map's array itself rather than a copy.
         */
        public String[] getBatteryIds() {
            return (String[]) arguments.get("battery_ids");
        }
    }
}
