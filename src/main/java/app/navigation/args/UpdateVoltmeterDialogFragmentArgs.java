/*
 * Parses the required voltmeter id string from a navigation Bundle through fromBundle, the only
 * factory, which throws IllegalArgumentException when the key is missing or holds null. The id
 * lives in a private map, and equals and hashCode compare and hash it by content.
 */
package app.navigation.args;

import android.os.Bundle;

import java.util.HashMap;

public class UpdateVoltmeterDialogFragmentArgs {
  private final HashMap values = new HashMap();

  private UpdateVoltmeterDialogFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static UpdateVoltmeterDialogFragmentArgs fromBundle(Bundle bundle) {
    UpdateVoltmeterDialogFragmentArgs result = new UpdateVoltmeterDialogFragmentArgs();
    // Set before reading, so values unparcelled from the bundle use this class's loader.
    bundle.setClassLoader(UpdateVoltmeterDialogFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("voltmeter_id")) {
      String voltmeterId;
      voltmeterId = bundle.getString("voltmeter_id");
      if (voltmeterId == null) {
        throw new IllegalArgumentException("Argument \"voltmeter_id\" is marked as non-null but was passed a null value.");
      }
      result.values.put("voltmeter_id", voltmeterId);
    } else {
      throw new IllegalArgumentException("Required argument \"voltmeter_id\" is missing and does not have an android:defaultValue");
    }
    return result;
  }

  public String getVoltmeterId() {
    // Never null on a parsed instance, because fromBundle rejects null.
    return (String) this.values.get("voltmeter_id");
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
      UpdateVoltmeterDialogFragmentArgs that = (UpdateVoltmeterDialogFragmentArgs) object;
      if (this.values.containsKey("voltmeter_id") != that.values.containsKey("voltmeter_id")) {
        _result = false;
      } else if (getVoltmeterId() != null ? !getVoltmeterId().equals(that.getVoltmeterId()) : that.getVoltmeterId() != null) {
        _result = false;
      }
    }
    return _result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public int hashCode() {
    int _result = 1;
    // Example: id "id" hashes to 105 * 31 + 100 = 3355, so the result is 31 * 1 + 3355 = 3386.
    _result = 31 * _result + ((getVoltmeterId() != null ? getVoltmeterId().hashCode() : 0));
    return _result;
  }

  @Override
  public String toString() {
    return "UpdateVoltmeterDialogFragmentArgs{" +
        "voltmeterId=" + getVoltmeterId() +
        "}";
  }
}
