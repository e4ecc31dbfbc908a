/*
 * Reads the required "workspace_profile_id" argument of the workspace-update screen from a Bundle
 * into a private map. The getter, equality and hash all read that map. A missing key throws
 * IllegalArgumentException, but a key holding null is accepted. So getWorkspaceProfileId may
 * return null, and callers must allow for it.
 */
package app.ui.args;

import android.os.Bundle;
import android.os.Parcelable;

import com.gallarex.btbattery.ui.common.ParcelableWorkspaceProfileId;

import java.io.Serializable;
import java.util.HashMap;

public class UpdateWorkspaceFragmentArgs {
  private final HashMap values = new HashMap();

  private UpdateWorkspaceFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static UpdateWorkspaceFragmentArgs fromBundle(Bundle bundle) {
    UpdateWorkspaceFragmentArgs result = new UpdateWorkspaceFragmentArgs();
    // The loader is set before the typed read so the Bundle can restore the app's id class.
    bundle.setClassLoader(UpdateWorkspaceFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("workspace_profile_id")) {
      // If the id class is neither Parcelable nor Serializable, UnsupportedOperationException is
      // thrown instead of reading.
      if (Parcelable.class.isAssignableFrom(ParcelableWorkspaceProfileId.class) || Serializable.class.isAssignableFrom(ParcelableWorkspaceProfileId.class)) {
        ParcelableWorkspaceProfileId workspaceProfileId = (ParcelableWorkspaceProfileId) bundle.get("workspace_profile_id");
        // The value is stored without a null check, so a key holding null yields a null id.
        result.values.put("workspace_profile_id", workspaceProfileId);
      } else {
        throw new UnsupportedOperationException(ParcelableWorkspaceProfileId.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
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
    UpdateWorkspaceFragmentArgs that = (UpdateWorkspaceFragmentArgs) object;
    if (values.containsKey("workspace_profile_id") != that.values.containsKey("workspace_profile_id")) {
      return false;
    }
    // Ids are compared with equals, and two null ids count as equal.
    if (getWorkspaceProfileId() != null ? !getWorkspaceProfileId().equals(that.getWorkspaceProfileId()) : that.getWorkspaceProfileId() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (getWorkspaceProfileId() != null ? getWorkspaceProfileId().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "UpdateWorkspaceFragmentArgs{"
      + "workspaceProfileId=" + getWorkspaceProfileId()
      + "}";
  }
}
