/*
 * Builds the navigation request that opens the filter screen for a group. actionOpenFilter checks
 * the two required arguments and stores them under their bundle keys in one map, and withResultKey
 * can add a third. getArguments copies that map into a Bundle, which navigation uses together with
 * getActionId. equals and hashCode compare the same three values plus the action id, so two
 * requests with equal contents count as equal.
 */
package com.gallarex.btbattery.ui.peldevik_details.peldevik_stats;

import android.os.Bundle;

import java.util.Arrays;
import java.util.HashMap;

import androidx.navigation.NavDirections;

import app.ids.ResourceIdsC;

public abstract class ActionOpenFilterDirections {
  /**
   * Both arguments must be non-null or the constructor throws IllegalArgumentException, so a
   * returned object always holds group_id and selected_ids.
   */
  public static ActionOpenFilter actionOpenFilter(String groupId,
      String[] selectedIds) {
    return new ActionOpenFilter(groupId, selectedIds);
  }

  /**
   * Argument holder for the filter action. The map keys are the same strings used as bundle keys
   * in getArguments().
   */
  public static class ActionOpenFilter implements NavDirections {
    /**
     * Raw map keyed by the bundle key strings; the getters cast values back, so each key must only
     * hold the type its getter expects.
     */
    private final HashMap arguments = new HashMap();

    private ActionOpenFilter(String groupId, String[] selectedIds) {
      if (groupId == null) {
        throw new IllegalArgumentException("Argument \"group_id\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("group_id", groupId);
      if (selectedIds == null) {
        throw new IllegalArgumentException("Argument \"selected_ids\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("selected_ids", selectedIds);
    }

    /**
     * Returns this so the call chains after actionOpenFilter; a null key is stored as is and later
     * written to the bundle as null.
     */
    public ActionOpenFilter withResultKey(String resultKey) {
      this.arguments.put("result_key", resultKey);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __outArguments = new Bundle();
      if (arguments.containsKey("group_id")) {
        String groupId = (String) arguments.get("group_id");
        __outArguments.putString("group_id", groupId);
      }
      if (arguments.containsKey("selected_ids")) {
        String[] selectedIds = (String[]) arguments.get("selected_ids");
        __outArguments.putStringArray("selected_ids", selectedIds);
      }
      if (arguments.containsKey("result_key")) {
        String resultKey = (String) arguments.get("result_key");
        __outArguments.putString("result_key", resultKey);
      } else   {
        __outArguments.putString("result_key",null);
      }
      return __outArguments;
    }

    @Override
    public int getActionId() {
      return ResourceIdsC.ACTION_OPEN_FILTER;
    }

    @SuppressWarnings("unchecked")
    public String getGroupId() {
      return (String) arguments.get("group_id");
    }

    @SuppressWarnings("unchecked")
    public String[] getSelectedIds() {
      return (String[]) arguments.get("selected_ids");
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
      ActionOpenFilter that = (ActionOpenFilter) object;
      if (arguments.containsKey("group_id") != that.arguments.containsKey("group_id")) {
        return false;
      }
      if (getGroupId() != null ? !getGroupId().equals(that.getGroupId()) : that.getGroupId() != null) {
        return false;
      }
      if (arguments.containsKey("selected_ids") != that.arguments.containsKey("selected_ids")) {
        return false;
      }
      // Arrays.equals compares element by element, so two distinct arrays holding the same ids in
      // the same order are equal, where plain equals would compare identity.
      if (!Arrays.equals(getSelectedIds(), that.getSelectedIds())) {
        return false;
      }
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
      result = 31 * result + (getGroupId() != null ? getGroupId().hashCode() : 0);
      // Arrays.hashCode matches the element-wise comparison in equals, so equal objects get equal
      // hash codes.
      result = 31 * result + Arrays.hashCode(getSelectedIds());
      result = 31 * result + (getResultKey() != null ? getResultKey().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionOpenFilter(actionId=" + getActionId() + "){"
          + "groupId=" + getGroupId()
          + ", selectedIds=" + getSelectedIds()
          + ", resultKey=" + getResultKey()
          + "}";
    }
  }
}
