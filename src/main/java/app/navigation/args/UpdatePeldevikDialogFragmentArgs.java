/*
 * Parses the peldevik controller id string from a navigation Bundle through fromBundle, the only
 * factory, and stores it in a private map under the same key. equals and hashCode both read it
 * through getPeldevikControllerId, so instances with equal ids are equal and hash alike.
 */
package app.navigation.args;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Arguments for the peldevik update dialog. peldevik_controller_id is required and never null.
 */
public class UpdatePeldevikDialogFragmentArgs {
  private final HashMap values = new HashMap();

  private UpdatePeldevikDialogFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static UpdatePeldevikDialogFragmentArgs fromBundle(Bundle bundle) {
    UpdatePeldevikDialogFragmentArgs result = new UpdatePeldevikDialogFragmentArgs();
    // Set before reading, so values unparcelled from the bundle resolve with this class's loader.
    bundle.setClassLoader(UpdatePeldevikDialogFragmentArgs.class.getClassLoader());
    // Presence is checked first, so an absent key and a key mapped to null give distinct error
    // messages.
    if (bundle.containsKey("peldevik_controller_id")) {
      String peldevikControllerId;
      peldevikControllerId = bundle.getString("peldevik_controller_id");
      if (peldevikControllerId == null) {
        throw new IllegalArgumentException("Argument \"peldevik_controller_id\" is marked as non-null but was passed a null value.");
      }
      result.values.put("peldevik_controller_id", peldevikControllerId);
    } else {
      throw new IllegalArgumentException("Required argument \"peldevik_controller_id\" is missing and does not have an android:defaultValue");
    }
    return result;
  }

  public String getPeldevikControllerId() {
    // Casts the map entry back to String. After fromBundle this cast cannot fail, since only a
    // String is stored under the key.
    return (String) this.values.get("peldevik_controller_id");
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
      UpdatePeldevikDialogFragmentArgs that = (UpdatePeldevikDialogFragmentArgs) object;
      if (this.values.containsKey("peldevik_controller_id") != that.values.containsKey("peldevik_controller_id")) {
        _result = false;
      } else if (getPeldevikControllerId() != null ? !getPeldevikControllerId().equals(that.getPeldevikControllerId()) : that.getPeldevikControllerId() != null) {
        _result = false;
      }
    }
    return _result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public int hashCode() {
    int _result = 1;
    // Example: peldevik_controller_id "a" gives 31 * 1 + 97 = 128.
    _result = 31 * _result + ((getPeldevikControllerId() != null ? getPeldevikControllerId().hashCode() : 0));
    return _result;
  }

  @Override
  public String toString() {
    return "UpdatePeldevikDialogFragmentArgs{" +
        "peldevikControllerId=" + getPeldevikControllerId() +
        "}";
  }
}
