/*
 * Holds the navigation argument for the dialog that picks a battery for a group: a single required
 * group id string read from a Bundle. Instances are created only through fromBundle, which stores
 * the id under "group_id" or throws. getGroupId, equals, hashCode and toString all read that one
 * entry.
 */
package app.navigation.args;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class ChooseBatteryForGroupDialogFragmentArgs {
  private final HashMap arguments = new HashMap();

  private ChooseBatteryForGroupDialogFragmentArgs() {
  }

  /**
   * Sets the bundle's class loader to this class's loader before reading. Throws
   * IllegalArgumentException when the key is absent or maps to null, so no instance ever lacks a
   * group id.
   */
  @NonNull
  public static app.navigation.args.ChooseBatteryForGroupDialogFragmentArgs fromBundle(@NonNull Bundle bundle) {
    app.navigation.args.ChooseBatteryForGroupDialogFragmentArgs __result = new app.navigation.args.ChooseBatteryForGroupDialogFragmentArgs();
    bundle.setClassLoader(app.navigation.args.ChooseBatteryForGroupDialogFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("group_id")) {
      String groupId;
      groupId = bundle.getString("group_id");
      if (groupId == null) {
        throw new IllegalArgumentException("Argument \"group_id\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("group_id", groupId);
    } else {
      throw new IllegalArgumentException("Required argument \"group_id\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  public String getGroupId() {
    return (String) arguments.get("group_id");
  }

  /**
   * Two instances are equal when both hold the key and the same id string. hashCode uses the same
   * id, so the two stay consistent.
   */
  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    app.navigation.args.ChooseBatteryForGroupDialogFragmentArgs that = (app.navigation.args.ChooseBatteryForGroupDialogFragmentArgs) object;
    if (arguments.containsKey("group_id") != that.arguments.containsKey("group_id")) {
      return false;
    }
    if (getGroupId() != null ? !getGroupId().equals(that.getGroupId()) : that.getGroupId() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (getGroupId() != null ? getGroupId().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ChooseBatteryForGroupDialogFragmentArgs{"
        + "groupId=" + getGroupId()
        + "}";
  }
}
