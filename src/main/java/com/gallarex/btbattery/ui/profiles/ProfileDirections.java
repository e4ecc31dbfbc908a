/*
 * Builds the navigation actions for editing and removing a workspace profile. Each action keeps
 * its single argument in a HashMap under "workspace_profile_id", reports a fixed action id from
 * IdResourceIds, and copies the argument into a fresh Bundle whenever getArguments() is called.
 * The create-or-update action accepts a null id, while the remove action rejects one when it is
 * built. equals and hashCode combine the stored id with the action id, so two actions built from
 * equal ids compare equal and hash alike.
 */
package com.gallarex.btbattery.ui.profiles;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ids.IdResourceIds;

import com.gallarex.btbattery.ui.common.ParcelableWorkspaceProfileId;

import java.io.Serializable;
import java.util.HashMap;

import androidx.navigation.NavDirections;
import navigation.Action;

public abstract class ProfileDirections {
  /**
   * The id may be null; getArguments() then still carries the key, mapped to null.
   */
  @NonNull
  public static CreateOrUpdateWorkspaceAction createOrUpdateWorkspace(
      @Nullable ParcelableWorkspaceProfileId workspaceProfileId) {
    return new CreateOrUpdateWorkspaceAction(workspaceProfileId);
  }

  /**
   * Throws IllegalArgumentException for a null id instead of building the action.
   */
  @NonNull
  public static RemoveProfileAction removeProfile(
      @NonNull ParcelableWorkspaceProfileId workspaceProfileId) {
    return new RemoveProfileAction(workspaceProfileId);
  }

  public static class CreateOrUpdateWorkspaceAction implements Action {
    /**
     * The constructor always puts the key, so containsKey in getArguments() and in equals is true for every
     * instance, even when the value is null.
     */
    private final HashMap arguments = new HashMap();

    private CreateOrUpdateWorkspaceAction(@Nullable ParcelableWorkspaceProfileId workspaceProfileId) {

      this.arguments.put("workspace_profile_id", workspaceProfileId);
    }

    @NonNull
    @Override
    public Bundle getArguments() {
      // A new Bundle is built on each call, so changes to a returned Bundle do not reach the
      // stored argument.
      Bundle __result = new Bundle();
      if (arguments.containsKey("workspace_profile_id")) {
        ParcelableWorkspaceProfileId workspaceProfileId = (ParcelableWorkspaceProfileId) arguments.get("workspace_profile_id");
        // The branch is picked by the declared class, not by the stored value, and a null value
        // always takes the putParcelable branch; for example createOrUpdateWorkspace(null) yields
        // a Bundle whose "workspace_profile_id" key maps to null.
        if (Parcelable.class.isAssignableFrom(ParcelableWorkspaceProfileId.class) || workspaceProfileId == null) {
          __result.putParcelable("workspace_profile_id", Parcelable.class.cast(workspaceProfileId));
        } else if (Serializable.class.isAssignableFrom(ParcelableWorkspaceProfileId.class)) {
          __result.putSerializable("workspace_profile_id", Serializable.class.cast(workspaceProfileId));
        } else {
          // Reached only when ParcelableWorkspaceProfileId implements neither Parcelable nor
          // Serializable and the value is non-null.
          throw new UnsupportedOperationException(ParcelableWorkspaceProfileId.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @IdRes
    @Override
    public int getActionId() {
      return IdResourceIds.createOrUpdateWorkspace;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public ParcelableWorkspaceProfileId getWorkspaceProfileId() {
      return (ParcelableWorkspaceProfileId) arguments.get("workspace_profile_id");
    }

    @Override
    public boolean equals(@Nullable Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      CreateOrUpdateWorkspaceAction that = (CreateOrUpdateWorkspaceAction) object;
      if (arguments.containsKey("workspace_profile_id") != that.arguments.containsKey("workspace_profile_id")) {
        return false;
      }
      // Equal when both values are equal or both are null, and getActionId() matches.
      if (getWorkspaceProfileId() != null ? !getWorkspaceProfileId().equals(that.getWorkspaceProfileId()) : that.getWorkspaceProfileId() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Folds the id hash and the action id with multiplier 31; with a null id the result is 31 *
      // 31 + getActionId(), that is 961 plus the action id.
      int result = 1;
      result = 31 * result + (getWorkspaceProfileId() != null ? getWorkspaceProfileId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionCreateOrUpdateWorkspace(actionId=" + getActionId() + "){"
          + "workspaceProfileId=" + getWorkspaceProfileId()
          + "}";
    }
  }

  /**
   * Same layout as CreateOrUpdateWorkspaceAction, but the constructor guarantees a non-null stored
   * id, so getWorkspaceProfileId() returns non-null for every instance.
   */
  public static class RemoveProfileAction implements Action {
    private final HashMap arguments = new HashMap();

    private RemoveProfileAction(@NonNull ParcelableWorkspaceProfileId workspaceProfileId) {
      if (workspaceProfileId == null) {
        throw new IllegalArgumentException("Argument \"workspace_profile_id\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("workspace_profile_id", workspaceProfileId);
    }

    @NonNull
    @Override
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("workspace_profile_id")) {
        ParcelableWorkspaceProfileId workspaceProfileId = (ParcelableWorkspaceProfileId) arguments.get("workspace_profile_id");
        // As in CreateOrUpdateWorkspaceAction, the declared class picks the Bundle method; the
        // null check cannot pass here because the constructor rejects null.
        if (Parcelable.class.isAssignableFrom(ParcelableWorkspaceProfileId.class) || workspaceProfileId == null) {
          __result.putParcelable("workspace_profile_id", Parcelable.class.cast(workspaceProfileId));
        } else if (Serializable.class.isAssignableFrom(ParcelableWorkspaceProfileId.class)) {
          __result.putSerializable("workspace_profile_id", Serializable.class.cast(workspaceProfileId));
        } else {
          throw new UnsupportedOperationException(ParcelableWorkspaceProfileId.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @IdRes
    @Override
    public int getActionId() {
      return IdResourceIds.removeProfile;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ParcelableWorkspaceProfileId getWorkspaceProfileId() {
      return (ParcelableWorkspaceProfileId) arguments.get("workspace_profile_id");
    }

    @Override
    public boolean equals(@Nullable Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      RemoveProfileAction that = (RemoveProfileAction) object;
      if (arguments.containsKey("workspace_profile_id") != that.arguments.containsKey("workspace_profile_id")) {
        return false;
      }
      // Compares the ids with equals, then the action ids; the containsKey check above always
      // agrees because the constructor always stores the key.
      if (getWorkspaceProfileId() != null ? !getWorkspaceProfileId().equals(that.getWorkspaceProfileId()) : that.getWorkspaceProfileId() != null) {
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
      result = 31 * result + (getWorkspaceProfileId() != null ? getWorkspaceProfileId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionRemoveProfile(actionId=" + getActionId() + "){"
          + "workspaceProfileId=" + getWorkspaceProfileId()
          + "}";
    }
  }
}
