/*
 * Holds the one required battery id string parsed from a navigation Bundle. fromBundle, the only
 * way to build an instance, throws IllegalArgumentException if the key is missing or maps to null,
 * so a parsed instance always has a non-null id.
 */
package app.navigation.args;

import android.os.Bundle;

import java.util.HashMap;

public class UpdateBatteryDialogFragmentArgs {
  private final HashMap values = new HashMap();

  private UpdateBatteryDialogFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static UpdateBatteryDialogFragmentArgs fromBundle(Bundle bundle) {
    UpdateBatteryDialogFragmentArgs result = new UpdateBatteryDialogFragmentArgs();
    // Set before reading, so values unparcelled from the bundle use this class's loader.
    bundle.setClassLoader(UpdateBatteryDialogFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("battery_id")) {
      String batteryId;
      batteryId = bundle.getString("battery_id");
      if (batteryId == null) {
        throw new IllegalArgumentException("Argument \"battery_id\" is marked as non-null but was passed a null value.");
      }
      result.values.put("battery_id", batteryId);
    } else {
      throw new IllegalArgumentException("Required argument \"battery_id\" is missing and does not have an android:defaultValue");
    }
    return result;
  }

  public String getBatteryId() {
    return (String) this.values.get("battery_id");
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
      UpdateBatteryDialogFragmentArgs that = (UpdateBatteryDialogFragmentArgs) object;
      if (this.values.containsKey("battery_id") != that.values.containsKey("battery_id")) {
        _result = false;
      } else if (getBatteryId() != null ? !getBatteryId().equals(that.getBatteryId()) : that.getBatteryId() != null) {
        _result = false;
      }
    }
    return _result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public int hashCode() {
    int _result = 1;
    // Example: battery id "b" hashes to 98, so the result is 31 * 1 + 98 = 129.
    _result = 31 * _result + ((getBatteryId() != null ? getBatteryId().hashCode() : 0));
    return _result;
  }

  @Override
  public String toString() {
    return "UpdateBatteryDialogFragmentArgs{" +
        "batteryId=" + getBatteryId() +
        "}";
  }
}
