/*
 * Reads a dialog's optional string "result_key" argument out of a Bundle into a private map. The
 * map then backs the getter, equality, hash and text form. When the key is absent, null is stored,
 * so getResultKey returns null and never throws.
 */
package app.ui.args;

import android.os.Bundle;

import java.util.HashMap;

public class DiscardUpdateWorkspaceDialogFragmentArgs {
  private final HashMap values = new HashMap();

  private DiscardUpdateWorkspaceDialogFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static DiscardUpdateWorkspaceDialogFragmentArgs fromBundle(Bundle bundle) {
    DiscardUpdateWorkspaceDialogFragmentArgs result = new DiscardUpdateWorkspaceDialogFragmentArgs();
    // The class loader is set on the Bundle before any value is read from it.
    bundle.setClassLoader(DiscardUpdateWorkspaceDialogFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("result_key")) {
      String resultKey;
      resultKey = bundle.getString("result_key");
      result.values.put("result_key", resultKey);
    } else {
      // The key is always stored, even with a null value. This keeps the containsKey check in
      // equals consistent for every instance built here.
      result.values.put("result_key", null);
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  public String getResultKey() {
    return (String) values.get("result_key");
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    DiscardUpdateWorkspaceDialogFragmentArgs that = (DiscardUpdateWorkspaceDialogFragmentArgs) object;
    // Instances differ if only one holds the key. After that check, two null result keys compare
    // equal.
    if (values.containsKey("result_key") != that.values.containsKey("result_key")) {
      return false;
    }
    if (getResultKey() != null ? !getResultKey().equals(that.getResultKey()) : that.getResultKey() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (getResultKey() != null ? getResultKey().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "DiscardUpdateWorkspaceDialogFragmentArgs{"
      + "resultKey=" + getResultKey()
      + "}";
  }
}
