/*
 * Holds the required switcher controller id string read from a navigation Bundle. fromBundle is
 * the only factory and throws IllegalArgumentException with one message when the key is absent and
 * another when it maps to null. Every instance therefore carries a non-null id, which equals,
 * hashCode and toString read through getSwitcherControllerId.
 */
package app.navigation.args;

import android.os.Bundle;

import java.util.HashMap;

public class UpdateSwitcherControllerDialogFragmentArgs {
  private final HashMap values = new HashMap();

  private UpdateSwitcherControllerDialogFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static UpdateSwitcherControllerDialogFragmentArgs fromBundle(Bundle bundle) {
    UpdateSwitcherControllerDialogFragmentArgs result = new UpdateSwitcherControllerDialogFragmentArgs();
    // Set before any read, so unparcelled values resolve with this class's loader.
    bundle.setClassLoader(UpdateSwitcherControllerDialogFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("switcher_controller_id")) {
      String switcherControllerId;
      switcherControllerId = bundle.getString("switcher_controller_id");
      if (switcherControllerId == null) {
        throw new IllegalArgumentException("Argument \"switcher_controller_id\" is marked as non-null but was passed a null value.");
      }
      result.values.put("switcher_controller_id", switcherControllerId);
    } else {
      throw new IllegalArgumentException("Required argument \"switcher_controller_id\" is missing and does not have an android:defaultValue");
    }
    return result;
  }

  public String getSwitcherControllerId() {
    // Returns the stored String, cast back from the raw map.
    return (String) this.values.get("switcher_controller_id");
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
      UpdateSwitcherControllerDialogFragmentArgs that = (UpdateSwitcherControllerDialogFragmentArgs) object;
      // Key presence is compared first. For parsed instances both hold it, which leaves the id
      // check to decide.
      if (this.values.containsKey("switcher_controller_id") != that.values.containsKey("switcher_controller_id")) {
        _result = false;
      } else if (getSwitcherControllerId() != null ? !getSwitcherControllerId().equals(that.getSwitcherControllerId()) : that.getSwitcherControllerId() != null) {
        _result = false;
      }
    }
    return _result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public int hashCode() {
    int _result = 1;
    // Example: id "ab" hashes to 97 * 31 + 98 = 3105, so the result is 31 * 1 + 3105 = 3136.
    _result = 31 * _result + ((getSwitcherControllerId() != null ? getSwitcherControllerId().hashCode() : 0));
    return _result;
  }

  @Override
  public String toString() {
    return "UpdateSwitcherControllerDialogFragmentArgs{" +
        "switcherControllerId=" + getSwitcherControllerId() +
        "}";
  }
}
