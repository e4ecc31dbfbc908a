/*
 * Wraps the battery id string array read from a navigation Bundle. fromBundle, the only factory,
 * requires the key to be present with a non-null array and throws IllegalArgumentException
 * otherwise. equals and hashCode work on the array's contents through Arrays.
 */
package app.navigation.args;

import android.os.Bundle;

import java.util.Arrays;
import java.util.HashMap;

public class CreateGroupDialogFragmentArgs {
  private final HashMap values = new HashMap();

  private CreateGroupDialogFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static CreateGroupDialogFragmentArgs fromBundle(Bundle bundle) {
    CreateGroupDialogFragmentArgs result = new CreateGroupDialogFragmentArgs();
    // Set first, so values unparcelled from the bundle resolve with this class's loader.
    bundle.setClassLoader(CreateGroupDialogFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("battery_ids")) {
      String[] batteryIds;
      batteryIds = bundle.getStringArray("battery_ids");
      if (batteryIds == null) {
        throw new IllegalArgumentException("Argument \"battery_ids\" is marked as non-null but was passed a null value.");
      }
      result.values.put("battery_ids", batteryIds);
    } else {
      throw new IllegalArgumentException("Required argument \"battery_ids\" is missing and does not have an android:defaultValue");
    }
    return result;
  }

  public String[] getBatteryIds() {
    return (String[]) this.values.get("battery_ids");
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
      CreateGroupDialogFragmentArgs that = (CreateGroupDialogFragmentArgs) object;
      // This always agrees for fromBundle instances, since both store the key, so the array check
      // below decides.
      if (this.values.containsKey("battery_ids") != that.values.containsKey("battery_ids")) {
        _result = false;
      } else if (!Arrays.equals(getBatteryIds(), that.getBatteryIds())) {
        _result = false;
      }
    }
    return _result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public int hashCode() {
    int _result = 1;
    // Example: an empty array hashes to 1 under Arrays.hashCode, so the result is 31 * 1 + 1 = 32.
    // {"a","b"} gives 31 * (31 + 97) + 98 = 4066, then 31 + 4066 = 4097.
    _result = 31 * _result + Arrays.hashCode(getBatteryIds());
    return _result;
  }

  @Override
  public String toString() {
    return "CreateGroupDialogFragmentArgs{" +
        "batteryIds=" + getBatteryIds() +
        "}";
  }
}
