/*
 * Parses the peldevik id string array from a navigation Bundle through fromBundle, which is the
 * only way to create an instance, and keeps it in a private map keyed by the argument name. equals
 * and hashCode compare and hash the array's contents rather than its identity, so two instances
 * parsed from separate bundles match when they hold the same ids in the same order.
 */
package app.navigation.args;

import android.os.Bundle;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Arguments for the choose-group dialog for moonrays. peldevik_ids is required and never null once
 * parsed.
 */
public class ChooseGroupForPeldevikDialogFragmentArgs {
  private final HashMap values = new HashMap();

  private ChooseGroupForPeldevikDialogFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static ChooseGroupForPeldevikDialogFragmentArgs fromBundle(Bundle bundle) {
    ChooseGroupForPeldevikDialogFragmentArgs result = new ChooseGroupForPeldevikDialogFragmentArgs();
    // Done before the read, so values unparcelled from the bundle resolve against this class's
    // loader.
    bundle.setClassLoader(ChooseGroupForPeldevikDialogFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("peldevik_ids")) {
      String[] peldevikIds;
      peldevikIds = bundle.getStringArray("peldevik_ids");
      if (peldevikIds == null) {
        throw new IllegalArgumentException("Argument \"peldevik_ids\" is marked as non-null but was passed a null value.");
      }
      result.values.put("peldevik_ids", peldevikIds);
    } else {
      throw new IllegalArgumentException("Required argument \"peldevik_ids\" is missing and does not have an android:defaultValue");
    }
    return result;
  }

  public String[] getPeldevikIds() {
    // Returns the array stored in the map itself, so changing its elements afterwards also changes
    // what equals and hashCode return.
    return (String[]) this.values.get("peldevik_ids");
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
      ChooseGroupForPeldevikDialogFragmentArgs that = (ChooseGroupForPeldevikDialogFragmentArgs) object;
      if (this.values.containsKey("peldevik_ids") != that.values.containsKey("peldevik_ids")) {
        _result = false;
      } else if (!Arrays.equals(getPeldevikIds(), that.getPeldevikIds())) {
        _result = false;
      }
    }
    return _result;
  }

  @SuppressWarnings("unchecked")
  @Override
  public int hashCode() {
    int _result = 1;
    // Example: ids {"x"} give Arrays.hashCode 31 + 120 = 151, then 31 * 1 + 151 = 182.
    _result = 31 * _result + Arrays.hashCode(getPeldevikIds());
    return _result;
  }

  @Override
  public String toString() {
    return "ChooseGroupForPeldevikDialogFragmentArgs{" +
        "peldevikIds=" + getPeldevikIds() +
        "}";
  }
}
