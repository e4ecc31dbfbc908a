/*
 * Carries two optional arguments, a parcelable workspace profile id and a use-active-profile flag,
 * in a private map. The map is filled either by fromBundle from a navigation Bundle or by the
 * Builder, and toBundle writes it back out. fromBundle stores both keys every time, using null and
 * false when they are absent, while a Builder-made instance holds only the keys whose setters were
 * called. That difference matters because equals compares key presence before values, and toBundle
 * falls back to the same defaults for absent keys.
 */
package app.navigation.args;

import android.os.Bundle;
import android.os.Parcelable;

import com.gallarex.btbattery.ui.common.ParcelableWorkspaceProfileId;

import java.io.Serializable;
import java.util.HashMap;

public class DevicesFragmentArgs {
  /**
   * Keys are the Bundle argument names. Values are the id, which may be null, and a boxed Boolean.
   */
  private final HashMap values = new HashMap();

  private DevicesFragmentArgs() {
  }

  /**
   * Copies the Builder's entries into this instance's own map, so later Builder calls do not
   * change an instance that is already built.
   */
  private DevicesFragmentArgs(HashMap map) {
    this.values.putAll(map);
  }

  @SuppressWarnings("unchecked")
  public static DevicesFragmentArgs fromBundle(Bundle bundle) {
    DevicesFragmentArgs result = new DevicesFragmentArgs();
    bundle.setClassLoader(DevicesFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("workspace_profile_id")) {
      // Checks the declared type, not the stored value. If that type implements neither interface,
      // every call with the key present throws UnsupportedOperationException.
      if (Parcelable.class.isAssignableFrom(ParcelableWorkspaceProfileId.class) || Serializable.class.isAssignableFrom(ParcelableWorkspaceProfileId.class)) {
        // The stored value may be null when the bundle maps the key to null.
        ParcelableWorkspaceProfileId workspaceProfileId = (ParcelableWorkspaceProfileId) bundle.get("workspace_profile_id");
        result.values.put("workspace_profile_id", workspaceProfileId);
      } else {
        throw new UnsupportedOperationException(ParcelableWorkspaceProfileId.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      result.values.put("workspace_profile_id", null);
    }
    if (bundle.containsKey("use_active_workspace_profile")) {
      boolean useActiveWorkspaceProfile = bundle.getBoolean("use_active_workspace_profile");
      result.values.put("use_active_workspace_profile", useActiveWorkspaceProfile);
    } else {
      result.values.put("use_active_workspace_profile", false);
    }
    return result;
  }

  public boolean getUseActiveWorkspaceProfile() {
    // Unboxes the stored Boolean, so the key must be present. fromBundle always stores it, but a
    // Builder instance has it only after setUseActiveWorkspaceProfile is called.
    return (boolean) this.values.get("use_active_workspace_profile");
  }

  public ParcelableWorkspaceProfileId getWorkspaceProfileId() {
    return (ParcelableWorkspaceProfileId) this.values.get("workspace_profile_id");
  }

  @SuppressWarnings("unchecked")
  public Bundle toBundle() {
    Bundle result = new Bundle();
    if (this.values.containsKey("workspace_profile_id")) {
      ParcelableWorkspaceProfileId workspaceProfileId = (ParcelableWorkspaceProfileId) this.values.get("workspace_profile_id");
      // Parcelable types, and a null id whatever the type, go through putParcelable. Serializable
      // is tried only when the type is not Parcelable.
      if (Parcelable.class.isAssignableFrom(ParcelableWorkspaceProfileId.class) || workspaceProfileId == null) {
        result.putParcelable("workspace_profile_id", (Parcelable) Parcelable.class.cast(workspaceProfileId));
      } else if (Serializable.class.isAssignableFrom(ParcelableWorkspaceProfileId.class)) {
        result.putSerializable("workspace_profile_id", (Serializable) Serializable.class.cast(workspaceProfileId));
      } else {
        throw new UnsupportedOperationException(ParcelableWorkspaceProfileId.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      // An absent key, as from a Builder without setWorkspaceProfileId, is written as an explicit
      // null entry. fromBundle on this bundle then sees the key as present and stores null.
      result.putSerializable("workspace_profile_id", null);
    }
    if (this.values.containsKey("use_active_workspace_profile")) {
      boolean useActiveWorkspaceProfile = (boolean) this.values.get("use_active_workspace_profile");
      result.putBoolean("use_active_workspace_profile", useActiveWorkspaceProfile);
    } else {
      result.putBoolean("use_active_workspace_profile", false);
    }
    return result;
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
      DevicesFragmentArgs that = (DevicesFragmentArgs) object;
      // A Builder instance without setWorkspaceProfileId is unequal to a fromBundle instance
      // holding null, even though both getters return null.
      if (this.values.containsKey("workspace_profile_id") != that.values.containsKey("workspace_profile_id")) {
        _result = false;
      } else if (getWorkspaceProfileId() != null ? !getWorkspaceProfileId().equals(that.getWorkspaceProfileId()) : that.getWorkspaceProfileId() != null) {
        _result = false;
      } else if (this.values.containsKey("use_active_workspace_profile") != that.values.containsKey("use_active_workspace_profile")) {
        _result = false;
      } else {
        _result = this.getUseActiveWorkspaceProfile() == that.getUseActiveWorkspaceProfile();
      }
    }
    return _result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public int hashCode() {
    int _result = 1;
    _result = 31 * _result + ((getWorkspaceProfileId() != null ? getWorkspaceProfileId().hashCode() : 0));
    // Example: a null id and flag true give 31 * (31 * 1 + 0) + 1 = 962.
    _result = 31 * _result + ((getUseActiveWorkspaceProfile() ? 1 : 0));
    return _result;
  }

  @Override
  public String toString() {
    return "DevicesFragmentArgs{" +
        "workspaceProfileId=" + getWorkspaceProfileId() +
        ", useActiveWorkspaceProfile=" + getUseActiveWorkspaceProfile() +
        "}";
  }

  @SuppressWarnings("unchecked")
  public static final class Builder {
    private final HashMap values = new HashMap();

    @SuppressWarnings("unchecked")
    public DevicesFragmentArgs build() {
      DevicesFragmentArgs result = new DevicesFragmentArgs(values);
      return result;
    }

    @SuppressWarnings("unchecked")
    public Builder setUseActiveWorkspaceProfile(boolean useActiveWorkspaceProfile) {
      this.values.put("use_active_workspace_profile", useActiveWorkspaceProfile);
      return this;
    }

    @SuppressWarnings("unchecked")
    public Builder setWorkspaceProfileId(ParcelableWorkspaceProfileId workspaceProfileId) {
      this.values.put("workspace_profile_id", workspaceProfileId);
      return this;
    }
  }
}
