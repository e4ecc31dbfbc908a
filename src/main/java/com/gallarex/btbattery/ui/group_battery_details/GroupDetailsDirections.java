/*
 * Builds NavDirections objects for the three navigation actions that leave the group details
 * screen. Each static factory wraps one string ID in a nested action class. That class's
 * constructor rejects null and stores the ID in a private map under a fixed key, and getArguments
 * later copies it into a Bundle. The fragment hands these objects to its NavController, which
 * reads getActionId and getArguments. equals and hashCode combine the stored ID with the action
 * ID, so two objects built from the same ID compare equal.
 */
package com.gallarex.btbattery.ui.group_battery_details;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import app.ids.ResourceIdsC;

import java.util.HashMap;
import androidx.navigation.NavDirections;

public abstract class GroupDetailsDirections {

  /**
   * Each factory only forwards to a private constructor, so these three methods are the only way
   * to create the action objects; a null ID throws IllegalArgumentException.
   */
  @NonNull
  public static ActionUpdateGroup updateGroup(@NonNull String groupId) {
    return new ActionUpdateGroup(groupId);
  }

  @NonNull
  public static ActionUpdateBattery updateBattery(@NonNull String batteryId) {
    return new ActionUpdateBattery(batteryId);
  }

  @NonNull
  public static ActionChooseBatteryForGroup chooseBatteryForGroup(@NonNull String groupId) {
    return new ActionChooseBatteryForGroup(groupId);
  }

  /**
   * Carries one group ID under the key group_id for the action_update_group navigation action.
   */
  public static class ActionUpdateGroup implements NavDirections {

    /**
     * The only constructor always puts group_id, so the containsKey checks in getArguments and
     * equals are true for every instance.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionUpdateGroup(@NonNull String groupId) {
      // @NonNull is not enforced at run time, so this explicit check is what turns a null ID into
      // an IllegalArgumentException at creation.
      if (groupId == null) {
        throw new IllegalArgumentException("Argument \"group_id\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("group_id", groupId);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // A new Bundle is built on every call, so a caller that changes the returned Bundle does not
      // change this object.
      Bundle __result = new Bundle();
      if (arguments.containsKey("group_id")) {
        String groupId = (String) arguments.get("group_id");
        __result.putString("group_id", groupId);
      }
      return __result;
    }

    @Override
    @IdRes
    public int getActionId() {
      return ResourceIdsC.action_update_group;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getGroupId() {
      return (String) arguments.get("group_id");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionUpdateGroup that = (ActionUpdateGroup) object;
      if (arguments.containsKey("group_id") != that.arguments.containsKey("group_id")) {
        return false;
      }
      // Null-safe comparison of the two stored IDs, followed by the action ID check; hashCode
      // combines the same two values, keeping it consistent with equals.
      if (getGroupId() != null ? !getGroupId().equals(that.getGroupId()) : that.getGroupId() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Example: for ID "g1" the result is 31 * (31 * 1 + "g1".hashCode()) + the action ID, with
      // int overflow simply wrapping.
      int result = 1;
      result = 31 * result + (getGroupId() != null ? getGroupId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Example output for ID "g1": ActionUpdateGroup(actionId=<resource id>){groupId=g1}.
      return "ActionUpdateGroup(actionId=" + getActionId() + "){"
          + "groupId=" + getGroupId()
          + "}";
    }
  }

  /**
   * Same structure as ActionUpdateGroup, but for action_update_battery, with the ID stored and
   * passed on under the key battery_id.
   */
  public static class ActionUpdateBattery implements NavDirections {

    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionUpdateBattery(@NonNull String batteryId) {
      if (batteryId == null) {
        throw new IllegalArgumentException("Argument \"battery_id\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("battery_id", batteryId);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("battery_id")) {
        String batteryId = (String) arguments.get("battery_id");
        __result.putString("battery_id", batteryId);
      }
      return __result;
    }

    @Override
    @IdRes
    public int getActionId() {
      return ResourceIdsC.action_update_battery;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getBatteryId() {
      return (String) arguments.get("battery_id");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionUpdateBattery that = (ActionUpdateBattery) object;
      if (arguments.containsKey("battery_id") != that.arguments.containsKey("battery_id")) {
        return false;
      }
      if (getBatteryId() != null ? !getBatteryId().equals(that.getBatteryId()) : that.getBatteryId() != null) {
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
      result = 31 * result + (getBatteryId() != null ? getBatteryId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionUpdateBattery(actionId=" + getActionId() + "){"
          + "batteryId=" + getBatteryId()
          + "}";
    }
  }

  /**
   * Same structure as ActionUpdateGroup, for action_choose_battery_for_group; the fragment builds
   * it in deleteGroup with the given group ID.
   */
  public static class ActionChooseBatteryForGroup implements NavDirections {

    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionChooseBatteryForGroup(@NonNull String groupId) {
      if (groupId == null) {
        throw new IllegalArgumentException("Argument \"group_id\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("group_id", groupId);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("group_id")) {
        String groupId = (String) arguments.get("group_id");
        __result.putString("group_id", groupId);
      }
      return __result;
    }

    @Override
    @IdRes
    public int getActionId() {
      return ResourceIdsC.action_choose_battery_for_group;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getGroupId() {
      return (String) arguments.get("group_id");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionChooseBatteryForGroup that = (ActionChooseBatteryForGroup) object;
      if (arguments.containsKey("group_id") != that.arguments.containsKey("group_id")) {
        return false;
      }
      if (getGroupId() != null ? !getGroupId().equals(that.getGroupId()) : that.getGroupId() != null) {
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
      result = 31 * result + (getGroupId() != null ? getGroupId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionChooseBatteryForGroup(actionId=" + getActionId() + "){"
          + "groupId=" + getGroupId()
          + "}";
    }
  }
}
