/*
 * Holds the single required argument of the group details screen. fromBundle reads and checks
 * group_id from an incoming Bundle, and Builder makes an instance from a given id. toBundle writes
 * the id back under the same key, so a round trip through toBundle and fromBundle gives an equal
 * object.
 */
package com.gallarex.btbattery.ui.peldevik_group_details;

import android.os.Bundle;

import java.util.HashMap;

public class PeldevikGroupDetailsArgs {
  private final HashMap arguments = new HashMap();

  private PeldevikGroupDetailsArgs() {
  }

  private PeldevikGroupDetailsArgs(HashMap argumentsMap) {
    // putAll copies the builder's entries into this object's own map instead of sharing the
    // builder's map.
    this.arguments.putAll(argumentsMap);
  }

  @SuppressWarnings("unchecked")
  public static PeldevikGroupDetailsArgs fromBundle(Bundle bundle) {
    PeldevikGroupDetailsArgs __result = new PeldevikGroupDetailsArgs();
    bundle.setClassLoader(PeldevikGroupDetailsArgs.class.getClassLoader());
    // A missing key and a key mapped to null both throw IllegalArgumentException, so a returned
    // object always has a non-null id.
    if (bundle.containsKey("group_id")) {
      String groupId;
      groupId = bundle.getString("group_id");
      if (groupId == null) {
        throw new IllegalArgumentException("Argument \"group_id\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("group_id", groupId);
    }	 else   {
      throw new IllegalArgumentException("Required argument \"group_id\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public String getGroupId() {
    return (String) arguments.get("group_id");
  }

  public Bundle toBundle() {
    Bundle __outBundle = new Bundle();
    // Always true for an instance from fromBundle or Builder, since both require group_id.
    if (arguments.containsKey("group_id")) {
      String groupId = (String) arguments.get("group_id");
      __outBundle.putString("group_id", groupId);
    }
    return __outBundle;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    PeldevikGroupDetailsArgs that = (PeldevikGroupDetailsArgs) object;
    // Presence of the key is compared first, so an object lacking group_id never equals one that
    // has it.
    if (arguments.containsKey("group_id") != that.arguments.containsKey("group_id")) {
      return false;
    }
    if (getGroupId() != null ? !getGroupId().equals(that.getGroupId()) : that.getGroupId() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (getGroupId() != null ? getGroupId().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "PeldevikGroupDetailsFragmentArgs{"
        + "groupId=" + getGroupId()
        + "}";
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Rejects null with IllegalArgumentException, the same rule fromBundle applies.
     */
    public Builder(String groupId) {
      if (groupId == null) {
        throw new IllegalArgumentException("Argument \"group_id\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("group_id", groupId);
    }

    public PeldevikGroupDetailsArgs build() {
      PeldevikGroupDetailsArgs result = new PeldevikGroupDetailsArgs(arguments);
      return result;
    }
  }
}
