/*
 * Turns a Bundle into the arguments of a profile-removal dialog, where the one required value is a
 * ParcelableWorkspaceProfileId under "workspace_profile_id". fromBundle is the only way to build
 * an instance, because the constructor is private. It throws IllegalArgumentException when the key
 * is missing or its value is null, so a built instance always holds a non-null id. The getter,
 * equals, hashCode and toString all read that single map entry.
 */
package app.ui.args;

import android.os.Bundle;
import android.os.Parcelable;

import com.gallarex.btbattery.ui.common.ParcelableWorkspaceProfileId;

import java.io.Serializable;
import java.util.HashMap;

public class RemoveWorkspaceProfileDialogFragmentArgs {
  private final HashMap values = new HashMap();

  private RemoveWorkspaceProfileDialogFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static RemoveWorkspaceProfileDialogFragmentArgs fromBundle(Bundle bundle) {
    RemoveWorkspaceProfileDialogFragmentArgs result = new RemoveWorkspaceProfileDialogFragmentArgs();
    // The class loader is set first so the Bundle can restore the app's own id class when the
    // value is read.
    bundle.setClassLoader(RemoveWorkspaceProfileDialogFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("workspace_profile_id")) {
      // This type test runs at runtime. If the id class is neither Parcelable nor Serializable,
      // the read is skipped and UnsupportedOperationException is thrown.
      if (Parcelable.class.isAssignableFrom(ParcelableWorkspaceProfileId.class) || Serializable.class.isAssignableFrom(ParcelableWorkspaceProfileId.class)) {
        ParcelableWorkspaceProfileId workspaceProfileId = (ParcelableWorkspaceProfileId) bundle.get("workspace_profile_id");
        // A present key holding null is rejected here, unlike UpdateWorkspaceFragmentArgs, which
        // stores null as is.
        if (workspaceProfileId == null) {
          throw new IllegalArgumentException("Argument \"workspace_profile_id\" is marked as non-null but was passed a null value.");
        }
        result.values.put("workspace_profile_id", workspaceProfileId);
      } else {
        throw new UnsupportedOperationException(ParcelableWorkspaceProfileId.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      // There is no default value, so a Bundle without the key cannot produce arguments.
      throw new IllegalArgumentException("Required argument \"workspace_profile_id\" is missing and does not have an android:defaultValue");
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  public ParcelableWorkspaceProfileId getWorkspaceProfileId() {
    return (ParcelableWorkspaceProfileId) values.get("workspace_profile_id");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    RemoveWorkspaceProfileDialogFragmentArgs that = (RemoveWorkspaceProfileDialogFragmentArgs) object;
    if (values.containsKey("workspace_profile_id") != that.values.containsKey("workspace_profile_id")) {
      return false;
    }
    if (getWorkspaceProfileId() != null ? !getWorkspaceProfileId().equals(that.getWorkspaceProfileId()) : that.getWorkspaceProfileId() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // The hash starts at 1 and follows the 31-multiplier pattern over one field. A null id would
    // add 0.
    result = 31 * result + (getWorkspaceProfileId() != null ? getWorkspaceProfileId().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "RemoveWorkspaceProfileDialogFragmentArgs{"
      + "workspaceProfileId=" + getWorkspaceProfileId()
      + "}";
  }
}
