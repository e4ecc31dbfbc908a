/*
 * Reads the zalrevel PIR id string from a navigation Bundle through fromBundle, the only factory,
 * and stores it in a private map keyed by the argument name. A missing key or a null value ends
 * parsing with IllegalArgumentException. equals and hashCode both read the id through
 * getZalrevelPirId, so equal ids mean equal hashes.
 */
package app.navigation.args;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Arguments for the zalrevel PIR update dialog. zalrevel_pir_id is required and non-null.
 */
public class UpdateZalrevelPirDialogFragmentArgs {
  private final HashMap values = new HashMap();

  private UpdateZalrevelPirDialogFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static UpdateZalrevelPirDialogFragmentArgs fromBundle(Bundle bundle) {
    UpdateZalrevelPirDialogFragmentArgs result = new UpdateZalrevelPirDialogFragmentArgs();
    // Set before reading, so values unparcelled from the bundle resolve with this class's loader.
    bundle.setClassLoader(UpdateZalrevelPirDialogFragmentArgs.class.getClassLoader());
    // Presence is checked first, so an absent key and a null value produce distinct error
    // messages.
    if (bundle.containsKey("zalrevel_pir_id")) {
      String zalrevelPirId;
      zalrevelPirId = bundle.getString("zalrevel_pir_id");
      if (zalrevelPirId == null) {
        throw new IllegalArgumentException("Argument \"zalrevel_pir_id\" is marked as non-null but was passed a null value.");
      }
      result.values.put("zalrevel_pir_id", zalrevelPirId);
    } else {
      throw new IllegalArgumentException("Required argument \"zalrevel_pir_id\" is missing and does not have an android:defaultValue");
    }
    return result;
  }

  public String getZalrevelPirId() {
    return (String) this.values.get("zalrevel_pir_id");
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
      UpdateZalrevelPirDialogFragmentArgs that = (UpdateZalrevelPirDialogFragmentArgs) object;
      // Both parsed instances hold the key, so the String comparison below decides the result.
      if (this.values.containsKey("zalrevel_pir_id") != that.values.containsKey("zalrevel_pir_id")) {
        _result = false;
      } else if (getZalrevelPirId() != null ? !getZalrevelPirId().equals(that.getZalrevelPirId()) : that.getZalrevelPirId() != null) {
        _result = false;
      }
    }
    return _result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public int hashCode() {
    int _result = 1;
    // Example: zalrevel_pir_id "a" gives 31 * 1 + 97 = 128.
    _result = 31 * _result + ((getZalrevelPirId() != null ? getZalrevelPirId().hashCode() : 0));
    return _result;
  }

  @Override
  public String toString() {
    return "UpdateZalrevelPirDialogFragmentArgs{" +
        "zalrevelPirId=" + getZalrevelPirId() +
        "}";
  }
}
