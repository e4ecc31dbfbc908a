/*
 * Builds navigation actions that lead from this screen to two destinations, each action carrying a
 * battery_id string. The static factories construct the action objects, which keep the id in a raw
 * map. getArguments turns that id into a fresh Bundle, and getActionId returns a fixed resource id
 * for the navigation graph. Equality and hashing combine the id with the action id.
 */
package com.gallarex.btbattery.ui.group_battery_details;

import android.os.Bundle;

import androidx.annotation.NonNull;

import androidx.navigation.NavDirections;

import resource.IdResourceIds;

import java.util.HashMap;

/**
 * Navigation actions from this screen. Each carries a non-null battery_id and returns its own
 * action id from getActionId().
 */
public abstract class BatteryDetailsDirections {
  /**
   * Throws IllegalArgumentException when batteryId is null, through the action's constructor.
   */
  @NonNull
  public static StartBeldaDorAction startBeldaDor(
      @NonNull String batteryId) {
    return new StartBeldaDorAction(batteryId);
  }

  /**
   * Follows the same null rule as startBeldaDor; the returned action reports
   * action_update_battery.
   */
  @NonNull
  public static UpdateBatteryAction updateBattery(@NonNull String batteryId) {
    return new UpdateBatteryAction(batteryId);
  }

  /**
   * Action carrying battery_id. Two instances are equal only when both the id and getActionId() match.
   */
  public static class StartBeldaDorAction implements NavDirections {
    @SuppressWarnings("rawtypes")
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private StartBeldaDorAction(@NonNull String batteryId) {
      // @NonNull is only an annotation, so this check is what stops a null id at runtime.
      if (batteryId == null) {
        throw new IllegalArgumentException("Argument \"battery_id\" is marked as non-null but was passed a null value.");
      }
      // The map only ever holds this one key, so getArguments and equals see exactly the battery
      // id.
      this.arguments.put("battery_id", batteryId);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // A new Bundle is built from the stored id on every call.
      Bundle result = new Bundle();
      if (arguments.containsKey("battery_id")) {
        String batteryId = (String) arguments.get("battery_id");
        result.putString("battery_id", batteryId);
      }
      return result;
    }

    @Override
    public int getActionId() {
      // Navigation uses this resource id to find the action in its graph.
      return IdResourceIds.action_start_recharge_reboot;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getBatteryId() {
      // Never null, since the constructor stores a non-null id.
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
      StartBeldaDorAction that = (StartBeldaDorAction) object;
      if (arguments.containsKey("battery_id") != that.arguments.containsKey("battery_id")) {
        return false;
      }
      // Ids compare by value, and a null id matches only another null id.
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
      // A null id would contribute 0, though the constructor rules that out.
      result = 31 * result + (getBatteryId() != null ? getBatteryId().hashCode() : 0);
      // For example, with id "a" the result is 31 * (31 + 97) + getActionId() = 3968 + getActionId().
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Produces text of the form ActionStartBeldaDor(actionId=N){batteryId=ID}.
      return "ActionStartBeldaDor(actionId=" + getActionId() + "){"
          + "batteryId=" + getBatteryId()
          + "}";
    }
  }

  /**
   * Same shape as StartBeldaDorAction. It differs only in the action id and the toString
   * text.
   */
  public static class UpdateBatteryAction implements NavDirections {
    @SuppressWarnings("rawtypes")
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private UpdateBatteryAction(@NonNull String batteryId) {
      // Null ids are rejected just as in StartBeldaDorAction.
      if (batteryId == null) {
        throw new IllegalArgumentException("Argument \"battery_id\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("battery_id", batteryId);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle result = new Bundle();
      if (arguments.containsKey("battery_id")) {
        String batteryId = (String) arguments.get("battery_id");
        result.putString("battery_id", batteryId);
      }
      return result;
    }

    @Override
    public int getActionId() {
      // This is the only action id the class reports, and navigation, equals and hashCode all use
      // it.
      return IdResourceIds.action_update_battery;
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
      UpdateBatteryAction that = (UpdateBatteryAction) object;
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
      // With id "a", this gives 3968 + getActionId(), the same as for the other action.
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
}
