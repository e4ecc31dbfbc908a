/*
 * Holds a single required battery_id string for this screen's arguments in a raw map. fromBundle
 * reads and validates the id from a Bundle, toBundle writes it back, and the nested builder
 * creates instances directly. Equality, hashing and toString all go through getBatteryId.
 */
package com.gallarex.btbattery.ui.group_battery_details;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class BatteryDetailsArgs {
  @SuppressWarnings("rawtypes")
  private final HashMap arguments = new HashMap();

  @SuppressWarnings("rawtypes")
  private BatteryDetailsArgs() {
  }

  @SuppressWarnings("rawtypes")
  private BatteryDetailsArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static BatteryDetailsArgs fromBundle(@NonNull Bundle bundle) {
    BatteryDetailsArgs __result = new BatteryDetailsArgs();
    // Setting the class loader first lets the Bundle unmarshal its contents with this app's
    // classes.
    bundle.setClassLoader(BatteryDetailsArgs.class.getClassLoader());
    if (bundle.containsKey("battery_id")) {
      String batteryId;
      batteryId = bundle.getString("battery_id");
      // A present key with a null value and a missing key both throw IllegalArgumentException, so
      // an instance from fromBundle always holds a non-null id.
      if (batteryId == null) {
        throw new IllegalArgumentException("Argument \"battery_id\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("battery_id", batteryId);
    } else {
      throw new IllegalArgumentException("Required argument \"battery_id\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getBatteryId() {
    // Non-null for instances made by fromBundle or the builder, since both store the id before
    // returning.
    return (String) arguments.get("battery_id");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("battery_id")) {
      String batteryId = (String) arguments.get("battery_id");
      __result.putString("battery_id", batteryId);
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    BatteryDetailsArgs that = (BatteryDetailsArgs) object;
    if (arguments.containsKey("battery_id") != that.arguments.containsKey("battery_id")) {
      return false;
    }
    if (getBatteryId() != null ? !getBatteryId().equals(that.getBatteryId()) : that.getBatteryId() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // With id "a", the hash is 31 * 1 + 97 = 128.
    result = 31 * result + (getBatteryId() != null ? getBatteryId().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "BatteryDetailsFragmentArgs{"
        + "batteryId=" + getBatteryId()
        + "}";
  }

  public static final class BatteryDetailsArgsBuilder {
    @SuppressWarnings("rawtypes")
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public BatteryDetailsArgsBuilder(@NonNull String batteryId) {
      // The @NonNull annotation is not enforced at runtime, so null is rejected here explicitly.
      if (batteryId == null) {
        throw new IllegalArgumentException("Argument \"battery_id\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("battery_id", batteryId);
    }

    @NonNull
    public BatteryDetailsArgs build() {
      // The builder's map entries are copied into the new instance with putAll.
      BatteryDetailsArgs result = new BatteryDetailsArgs(arguments);
      return result;
    }
  }
}
