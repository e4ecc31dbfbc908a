/*
 * Builds the navigation action for the discard-update dialog, with an optional result key.
 * setResultKey fills a map and returns the same action for chaining. getArguments always writes
 * the result_key entry to the Bundle, as null when it was never set, and equals, hashCode and
 * toString read the key back through getResultKey with the fixed action id.
 */
package com.gallarex.btbattery.ui.profiles;

import android.os.Bundle;

import generated.ResourceIds;

import java.util.HashMap;

import navigation.Action;

public abstract class DiscardUpdateDirections {
  public static DiscardUpdateAction discardUpdate() {
    return new DiscardUpdateAction();
  }

  public static class DiscardUpdateAction implements Action {
    private final HashMap arguments = new HashMap();

    private DiscardUpdateAction() {
    }

    @SuppressWarnings("unchecked")
    public DiscardUpdateAction setResultKey(String resultKey) {
      this.arguments.put("result_key", resultKey);
      return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("result_key")) {
        String resultKey = (String) arguments.get("result_key");
        __result.putString("result_key", resultKey);
      } else {
        // The key is present even when unset, so a reader of the Bundle sees result_key mapped to
        // null rather than missing.
        __result.putString("result_key", null);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return ResourceIds.action_discard_update;
    }

    @SuppressWarnings("unchecked")
    public String getResultKey() {
      return (String) arguments.get("result_key");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      DiscardUpdateAction that = (DiscardUpdateAction) object;
      // An unset key and a key set to null give the same Bundle and hashCode but compare unequal
      // here, because key presence differs.
      if (arguments.containsKey("result_key") != that.arguments.containsKey("result_key")) {
        return false;
      }
      if (getResultKey() != null ? !getResultKey().equals(that.getResultKey()) : that.getResultKey() != null) {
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
      result = 31 * result + (getResultKey() != null ? getResultKey().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "DiscardUpdate(actionId=" + getActionId() + "){"
          + "resultKey=" + getResultKey()
          + "}";
    }
  }
}
