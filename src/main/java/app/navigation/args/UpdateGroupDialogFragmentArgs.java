/*
 * Parses a required non-null group id string from a navigation Bundle into a private map.
 * fromBundle is the only factory and throws IllegalArgumentException when the key is absent or
 * holds null. equals, hashCode and toString all read the id through getGroupId.
 */
package app.navigation.args;

import android.os.Bundle;

import java.util.HashMap;

public class UpdateGroupDialogFragmentArgs {
  private final HashMap values = new HashMap();

  private UpdateGroupDialogFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static UpdateGroupDialogFragmentArgs fromBundle(Bundle bundle) {
    UpdateGroupDialogFragmentArgs result = new UpdateGroupDialogFragmentArgs();
    // Done before reading, so unparcelled values resolve with this class's loader.
    bundle.setClassLoader(UpdateGroupDialogFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("group_id")) {
      String groupId;
      groupId = bundle.getString("group_id");
      if (groupId == null) {
        throw new IllegalArgumentException("Argument \"group_id\" is marked as non-null but was passed a null value.");
      }
      result.values.put("group_id", groupId);
    } else {
      throw new IllegalArgumentException("Required argument \"group_id\" is missing and does not have an android:defaultValue");
    }
    return result;
  }

  public String getGroupId() {
    return (String) this.values.get("group_id");
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    boolean _result = false;
    if ((object != null) && (getClass() == object.getClass())) {
      _result = true;
      UpdateGroupDialogFragmentArgs that = (UpdateGroupDialogFragmentArgs) object;
      // Both sides hold the key after fromBundle, so this never differs for parsed instances and
      // the id comparison decides.
      if (this.values.containsKey("group_id") != that.values.containsKey("group_id")) {
        _result = false;
      } else if (getGroupId() != null ? !getGroupId().equals(that.getGroupId()) : that.getGroupId() != null) {
        _result = false;
      }
    }
    return _result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public int hashCode() {
    int _result = 1;
    // Example: group id "12" hashes to 49 * 31 + 50 = 1569, so the result is 31 * 1 + 1569 = 1600.
    _result = 31 * _result + ((getGroupId() != null ? getGroupId().hashCode() : 0));
    return _result;
  }

  @Override
  public String toString() {
    return "UpdateGroupDialogFragmentArgs{" +
        "groupId=" + getGroupId() +
        "}";
  }
}
