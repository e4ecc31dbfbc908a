/*
 * Builds the navigation action that opens the update screen for one PIR. The static factory hands
 * a non-null id to a private constructor, which stores it in a map. getArguments copies the id
 * into a Bundle, and equals, hashCode and toString read it back through getZalrevelPirId together
 * with the fixed action id.
 */
package com.gallarex.btbattery.ui.pir_details;

import android.os.Bundle;

import generated.ResourceIds;

import java.util.HashMap;

import navigation.Action;

public abstract class PirDetailsDirections {
  /**
   * The constructor is private, so this factory is the only way to get an action; a null id throws
   * IllegalArgumentException here.
   */
  public static ActionUpdateZalrevelPir updateZalrevelPir(String zalrevelPirId) {
    return new ActionUpdateZalrevelPir(zalrevelPirId);
  }

  /**
   * Opens the update screen for one PIR. The id travels in the arguments Bundle under the key
   * "zalrevel_pir_id".
   */
  public static class ActionUpdateZalrevelPir implements Action {
    private final HashMap arguments = new HashMap();

    private ActionUpdateZalrevelPir(String zalrevelPirId) {
      // A null id is rejected here, so the map, the Bundle and getZalrevelPirId always hold a
      // non-null id.
      if (zalrevelPirId == null) {
        throw new IllegalArgumentException("Argument \"zalrevel_pir_id\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("zalrevel_pir_id", zalrevelPirId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // The constructor always puts this key, so the branch is always taken for an action made by
      // the factory.
      if (arguments.containsKey("zalrevel_pir_id")) {
        String zalrevelPirId = (String) arguments.get("zalrevel_pir_id");
        __result.putString("zalrevel_pir_id", zalrevelPirId);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return ResourceIds.action_update_zalrevel_pir;
    }

    @SuppressWarnings("unchecked")
    public String getZalrevelPirId() {
      return (String) arguments.get("zalrevel_pir_id");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionUpdateZalrevelPir that = (ActionUpdateZalrevelPir) object;
      if (arguments.containsKey("zalrevel_pir_id") != that.arguments.containsKey("zalrevel_pir_id")) {
        return false;
      }
      if (getZalrevelPirId() != null ? !getZalrevelPirId().equals(that.getZalrevelPirId()) : that.getZalrevelPirId() != null) {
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
      // The fields are folded with 31 as in equals: for id "a" (hash 97) the first step gives
      // 31*1+97 = 128, then the result is 31*128 = 3968 plus the action id.
      result = 31 * result + (getZalrevelPirId() != null ? getZalrevelPirId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionUpdateZalrevelPir(actionId=" + getActionId() + "){"
          + "zalrevelPirId=" + getZalrevelPirId()
          + "}";
    }
  }
}
