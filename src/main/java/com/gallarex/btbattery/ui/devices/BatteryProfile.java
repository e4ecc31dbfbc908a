/*
 * Supplies navigation directions objects: each static factory here builds a nested directions
 * object, and most constructors reject a null id and store it in a private HashMap under a fixed
 * string key. When navigation runs, getActionId gives the resource id read from ResourceIds and
 * getArguments copies the map into a fresh Bundle under the same keys. equals and hashCode combine
 * the stored values with the action id, so two objects of the same class with equal arguments
 * compare equal and hash alike. Two factories return plain ActionOnlyNavDirections with no
 * arguments, and ActionOpenSettings alone has optional arguments, defaults filled in at Bundle
 * time and a chained setter.
 */
package com.gallarex.btbattery.ui.devices;

import android.os.Bundle;
import android.os.Parcelable;

import com.gallarex.btbattery.ui.settings.SettingsFragment;

import ids.ResourceIds;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The class is abstract and holds only static members, so it is never instantiated; it groups the
 * factories with the directions types they return, whose constructors are private and so reachable
 * only through these factories.
 */
public abstract class BatteryProfile {
  /**
   * Each factory only calls the matching private constructor, so a null required id is rejected
   * there; every call yields a fresh object with its own map, and two calls with the same id give
   * objects that are equal but not identical.
   */
  public static ActionChooseBatteryForGroup chooseBatteryForGroup(String groupId) {
    return new ActionChooseBatteryForGroup(groupId) ;
  }

  /**
   * The array reference goes straight into the map without a copy, so if the caller changes its
   * elements later, the getter, the Bundle contents, equals and hashCode all see the change.
   */
  public static ActionChooseGroupForBattery chooseGroupForBattery(String[] batteryIds) {
    return new ActionChooseGroupForBattery(batteryIds) ;
  }

  /**
   * Built like chooseGroupForBattery but under the "peldevik_ids" key and its own action id;
   * equals first requires the same class, so the two never compare equal even for identical
   * arrays.
   */
  public static ActionChooseGroupForPeldevik chooseGroupForPeldevik(String[] peldevikIds) {
    return new ActionChooseGroupForPeldevik(peldevikIds) ;
  }

  /**
   * Several factories use the same "group_id" key; the object reaching navigation differs between
   * them only in its action id.
   */
  public static ActionChoosePeldevikForGroup choosePeldevikForGroup(String groupId) {
    return new ActionChoosePeldevikForGroup(groupId) ;
  }

  /**
   * Takes no id; the resulting directions still place "found_hub_address" in the Bundle, mapped to
   * null when unset, as ActionConnections.getArguments shows.
   */
  public static ActionConnections connections() {
    return new ActionConnections() ;
  }

  /**
   * A null batteryId throws IllegalArgumentException from the constructor here, before any
   * navigation call is made.
   */
  public static ActionDevicesToBatteryDetails devicesToBatteryDetails(String batteryId) {
    return new ActionDevicesToBatteryDetails(batteryId) ;
  }

  public static ActionDevicesToGroupDetails devicesToGroupDetails(String groupId) {
    return new ActionDevicesToGroupDetails(groupId) ;
  }

  /**
   * The id is required and stored under "peldevik_controller_id", the same key that updatePeldevik
   * uses.
   */
  public static ActionDevicesToPeldevikControllerDetails devicesToPeldevikControllerDetails(String peldevikControllerId) {
    return new ActionDevicesToPeldevikControllerDetails(peldevikControllerId) ;
  }

  public static ActionDevicesToPeldevikGroupDetails devicesToPeldevikGroupDetails(String groupId) {
    return new ActionDevicesToPeldevikGroupDetails(groupId) ;
  }

  /**
   * The returned object stores the id under "pir_id"; a null id throws before the object exists.
   */
  public static ActionDevicesToPirDetails devicesToPirDetails(String pirId) {
    return new ActionDevicesToPirDetails(pirId) ;
  }

  /**
   * The parameter is stored under "smart_switcher_id"; like the other single-id factories, one
   * call makes one fresh map.
   */
  public static ActionDevicesToSmartSwitcherDetails devicesToSmartSwitcherDetails(
      String smartSwitcherId) {
    return new ActionDevicesToSmartSwitcherDetails(smartSwitcherId) ;
  }

  /**
   * Stored under "voltmeter_id", the same key updateVoltmeter writes, so the action id is what
   * separates the two in navigation.
   */
  public static ActionDevicesToVoltmeterDetails devicesToVoltmeterDetails(String voltmeterId) {
    return new ActionDevicesToVoltmeterDetails(voltmeterId) ;
  }

  // Directions that carry no arguments, only the action id.
  public static NavDirections actionWithoutArguments() {
    // ActionOnlyNavDirections carries only the resource id passed here, so it exposes no typed
    // getters and no argument keys like the nested classes do.
    return new ActionOnlyNavDirections(ResourceIds.actionWithoutArguments) ;
  }

  /**
   * Takes nothing; the settings page can be set afterwards with setSettingsPage, which returns the
   * same object so a call can chain, for example openSettings().setSettingsPage(page).
   */
  public static ActionOpenSettings openSettings() {
    return new ActionOpenSettings() ;
  }

  /**
   * Same construction as actionWithoutArguments with a different resource id; a destination
   * reached through it receives no arguments from these directions.
   */
  public static NavDirections otherActionWithoutArguments() {
    return new ActionOnlyNavDirections(ResourceIds.otherActionWithoutArguments) ;
  }

  /**
   * Uses the "battery_id" key like devicesToBatteryDetails; only the action id and the class
   * differ.
   */
  public static ActionUpdateBattery updateBattery(String batteryId) {
    return new ActionUpdateBattery(batteryId) ;
  }

  public static ActionUpdateGroup updateGroup(String groupId) {
    return new ActionUpdateGroup(groupId) ;
  }

  /**
   * The id is stored under "zalrevel_pir_id"; null is refused by the constructor as in every other
   * single-id factory.
   */
  public static ActionUpdateZalrevelPir zalrevelPir(String zalrevelPirId) {
    return new ActionUpdateZalrevelPir(zalrevelPirId) ;
  }

  public static ActionUpdatePeldevik updatePeldevik(String peldevikControllerId) {
    return new ActionUpdatePeldevik(peldevikControllerId) ;
  }

  public static ActionUpdatePeldevikGroup updatePeldevikGroup(String groupId) {
    return new ActionUpdatePeldevikGroup(groupId) ;
  }

  /**
   * The parameter is stored under "switcher_controller_id", a key no other directions class in
   * this file uses.
   */
  public static ActionUpdateSwitcher updateSwitcher(String switcherControllerId) {
    return new ActionUpdateSwitcher(switcherControllerId) ;
  }

  public static ActionUpdateVoltmeter updateVoltmeter(String voltmeterId) {
    return new ActionUpdateVoltmeter(voltmeterId) ;
  }

  /**
   * Directions holding one required "group_id" string; the constructor puts the entry and no
   * method removes or replaces it, so the map holds exactly one non-null value for the object's
   * whole life.
   */
  public static class ActionChooseBatteryForGroup implements NavDirections {
    /**
     * A raw HashMap keyed by argument name; each getter casts the value back to its declared type,
     * which is why those methods suppress unchecked warnings.
     */
    private final HashMap arguments = new HashMap() ;

    @SuppressWarnings("unchecked")
    private ActionChooseBatteryForGroup(String groupId) {
      // Checking at construction puts the failure at the call site, with the argument name in the
      // message, rather than later when navigation reads the Bundle.
      if (groupId == null) {
        throw new IllegalArgumentException("Argument \"group_id\" is marked as non-null but was passed a null value.") ;
      }
      this.arguments.put("group_id", groupId) ;
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation", "ResourceType"})
    public Bundle getArguments() {
      // A new Bundle on every call, so changes a caller makes to the returned Bundle touch neither
      // this object nor later calls.
      Bundle __result = new Bundle() ;
      // For objects made by the constructor this is always true; the test keeps getArguments from
      // writing a key that was never set.
      if (arguments.containsKey("group_id")) {
        String groupId = (String) arguments.get("group_id") ;
        __result.putString("group_id", groupId) ;
      }
      return __result ;
    }

    @Override
    public int getActionId() {
      // The id comes from a static ResourceIds field on each call rather than an instance field,
      // so all objects of this class report the same value.
      return ResourceIds.actionChooseBatteryForGroup ;
    }

    @SuppressWarnings("unchecked")
    public String getGroupId() {
      return (String) arguments.get("group_id") ;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true ;
      }
      // Comparing getClass rather than using instanceof means objects of two different directions
      // classes never compare equal, even when their maps hold the same key and value.
      if (object == null || getClass() != object.getClass()) {
        return false ;
      }
      ActionChooseBatteryForGroup that = (ActionChooseBatteryForGroup) object ;
      // Key presence is compared before the value, so an absent key and a key mapped to null are
      // told apart; with the constructor always storing a value, both sides pass here.
      if (arguments.containsKey("group_id") != that.arguments.containsKey("group_id")) {
        return false ;
      }
      // Null-tolerant comparison: two nulls match, otherwise String.equals decides, so equal text
      // in distinct String objects counts as equal.
      if (getGroupId() != null ? !getGroupId().equals(that.getGroupId()) : that.getGroupId() != null) {
        return false ;
      }
      // Checked last; for two objects of this class both sides read the same static field.
      if (getActionId() != that.getActionId()) {
        return false ;
      }
      return true ;
    }

    @Override
    public int hashCode() {
      int result = 1 ;
      // Worked example: for group_id "a", whose hash is 97, the first step gives 31 + 97 = 128 and
      // the next gives 128 * 31 + id = 3968 + id; int overflow wraps silently, which hashing
      // tolerates.
      result = 31 * result + (getGroupId() != null ? getGroupId().hashCode() : 0) ;
      result = 31 * result + getActionId() ;
      return result ;
    }

    @Override
    public String toString() {
      // Produces text of the form ActionChooseBatteryForGroup(actionId=<id>){groupId=<value>};
      // nothing in this file reads it back.
      return "ActionChooseBatteryForGroup(actionId=" + getActionId() + "){"
          + "groupId=" + getGroupId()
          + "}" ;
    }
  }

  /**
   * Directions holding one required "battery_ids" string array; a zero-length array is accepted,
   * and only null is refused.
   */
  public static class ActionChooseGroupForBattery implements NavDirections {
    private final HashMap arguments = new HashMap() ;

    @SuppressWarnings("unchecked")
    private ActionChooseGroupForBattery(String[] batteryIds) {
      if (batteryIds == null) {
        throw new IllegalArgumentException("Argument \"battery_ids\" is marked as non-null but was passed a null value.") ;
      }
      // The caller's array itself is stored, not a copy, so the map and the caller share one
      // array.
      this.arguments.put("battery_ids", batteryIds) ;
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation", "ResourceType"})
    public Bundle getArguments() {
      Bundle __result = new Bundle() ;
      if (arguments.containsKey("battery_ids")) {
        // The array goes in with putStringArray, so a reader must fetch it with getStringArray
        // under "battery_ids".
        String[] batteryIds = (String[]) arguments.get("battery_ids") ;
        __result.putStringArray("battery_ids", batteryIds) ;
      }
      return __result ;
    }

    @Override
    public int getActionId() {
      return ResourceIds.actionChooseGroupForBattery ;
    }

    @SuppressWarnings("unchecked")
    public String[] getBatteryIds() {
      // Returns the stored array itself; writing into it changes what getArguments, equals and
      // hashCode see afterwards.
      return (String[]) arguments.get("battery_ids") ;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true ;
      }
      if (object == null || getClass() != object.getClass()) {
        return false ;
      }
      ActionChooseGroupForBattery that = (ActionChooseGroupForBattery) object ;
      if (arguments.containsKey("battery_ids") != that.arguments.containsKey("battery_ids")) {
        return false ;
      }
      // Arrays.equals compares element by element in order, so two distinct arrays holding the
      // same strings in the same order match, while {"a","b"} and {"b","a"} do not.
      if (!Arrays.equals(getBatteryIds(), that.getBatteryIds())) {
        return false ;
      }
      if (getActionId() != that.getActionId()) {
        return false ;
      }
      return true ;
    }

    @Override
    public int hashCode() {
      int result = 1 ;
      // Worked example: for {"x"}, Arrays.hashCode gives 31 * 1 + 120 = 151; then 31 + 151 = 182,
      // and 182 * 31 + id = 5642 + id.
      result = 31 * result + Arrays.hashCode(getBatteryIds()) ;
      result = 31 * result + getActionId() ;
      return result ;
    }

    @Override
    public String toString() {
      return "ActionChooseGroupForBattery(actionId=" + getActionId() + "){"
          + "batteryIds=" + getBatteryIds()
          + "}" ;
    }
  }

  /**
   * Directions for choosing a group for one or more peldevik units; carries the required
   * "peldevik_ids" string array.
   */
  public static class ActionChooseGroupForPeldevik implements NavDirections {
    /**
     * Same raw-map layout as the battery-id array class; the single entry is set once by the
     * constructor.
     */
    private final HashMap arguments = new HashMap() ;

    @SuppressWarnings("unchecked")
    private ActionChooseGroupForPeldevik(String[] peldevikIds) {
      if (peldevikIds == null) {
        throw new IllegalArgumentException("Argument \"peldevik_ids\" is marked as non-null but was passed a null value.") ;
      }
      // Stored by reference, as in ActionChooseGroupForBattery, so later edits to the caller's
      // array are visible here.
      this.arguments.put("peldevik_ids", peldevikIds) ;
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation", "ResourceType"})
    public Bundle getArguments() {
      Bundle __result = new Bundle() ;
      if (arguments.containsKey("peldevik_ids")) {
        String[] peldevikIds = (String[]) arguments.get("peldevik_ids") ;
        // Written with putStringArray under "peldevik_ids"; a reader needs the same key and the
        // array getter.
        __result.putStringArray("peldevik_ids", peldevikIds) ;
      }
      return __result ;
    }

    @Override
    public int getActionId() {
      return ResourceIds.actionChooseGroupForPeldevik ;
    }

    @SuppressWarnings("unchecked")
    public String[] getPeldevikIds() {
      return (String[]) arguments.get("peldevik_ids") ;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true ;
      }
      if (object == null || getClass() != object.getClass()) {
        return false ;
      }
      ActionChooseGroupForPeldevik that = (ActionChooseGroupForPeldevik) object ;
      if (arguments.containsKey("peldevik_ids") != that.arguments.containsKey("peldevik_ids")) {
        return false ;
      }
      // Element-by-element comparison: equal contents in the same order match even when the two
      // arrays are distinct objects.
      if (!Arrays.equals(getPeldevikIds(), that.getPeldevikIds())) {
        return false ;
      }
      if (getActionId() != that.getActionId()) {
        return false ;
      }
      return true ;
    }

    @Override
    public int hashCode() {
      int result = 1 ;
      // Hash of the array contents. An empty peldevik_ids array gives 31 * 32 + X = 992 + X for
      // action id X.
      result = 31 * result + Arrays.hashCode(getPeldevikIds()) ;
      result = 31 * result + getActionId() ;
      return result ;
    }

    @Override
    public String toString() {
      return "ActionChooseGroupForPeldevik(actionId=" + getActionId() + "){"
          + "peldevikIds=" + getPeldevikIds()
          + "}" ;
    }
  }

  /**
   * Directions for choosing a peldevik for a group; carries one required "group_id" string.
   */
  public static class ActionChoosePeldevikForGroup implements NavDirections {
    /**
     * One required "group_id" string, stored by the constructor and never removed, so containsKey
     * in getArguments and equals is true for both sides.
     */
    private final HashMap arguments = new HashMap() ;

    @SuppressWarnings("unchecked")
    private ActionChoosePeldevikForGroup(String groupId) {
      if (groupId == null) {
        throw new IllegalArgumentException("Argument \"group_id\" is marked as non-null but was passed a null value.") ;
      }
      this.arguments.put("group_id", groupId) ;
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation", "ResourceType"})
    public Bundle getArguments() {
      Bundle __result = new Bundle() ;
      if (arguments.containsKey("group_id")) {
        String groupId = (String) arguments.get("group_id") ;
        // Written with putString under "group_id", the key shared with the other group directions;
        // the action id is what differs.
        __result.putString("group_id", groupId) ;
      }
      return __result ;
    }

    @Override
    public int getActionId() {
      return ResourceIds.actionChoosePeldevikForGroup ;
    }

    @SuppressWarnings("unchecked")
    public String getGroupId() {
      return (String) arguments.get("group_id") ;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true ;
      }
      if (object == null || getClass() != object.getClass()) {
        return false ;
      }
      ActionChoosePeldevikForGroup that = (ActionChoosePeldevikForGroup) object ;
      if (arguments.containsKey("group_id") != that.arguments.containsKey("group_id")) {
        return false ;
      }
      // Both values are non-null by construction, so in practice this reduces to String.equals on
      // the two group ids.
      if (getGroupId() != null ? !getGroupId().equals(that.getGroupId()) : that.getGroupId() != null) {
        return false ;
      }
      if (getActionId() != that.getActionId()) {
        return false ;
      }
      return true ;
    }

    @Override
    public int hashCode() {
      int result = 1 ;
      // Worked example: for group_id "g", whose hash is 103, the steps give 31 + 103 = 134 and
      // then 134 * 31 + id = 4154 + id.
      result = 31 * result + (getGroupId() != null ? getGroupId().hashCode() : 0) ;
      result = 31 * result + getActionId() ;
      return result ;
    }

    @Override
    public String toString() {
      return "ActionChoosePeldevikForGroup(actionId=" + getActionId() + "){"
          + "groupId=" + getGroupId()
          + "}" ;
    }
  }

  /**
   * Directions with one optional "found_hub_address" string; the constructor stores nothing, so
   * the map starts empty.
   */
  public static class ActionConnections implements NavDirections {
    private final HashMap arguments = new HashMap() ;

    private ActionConnections() {
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation", "ResourceType"})
    public Bundle getArguments() {
      Bundle __result = new Bundle() ;
      // When the key is absent the else branch still writes it, mapped to null, so a reader of the
      // Bundle finds the key present with a null value rather than missing.
      if (arguments.containsKey("found_hub_address")) {
        String foundHubAddress = (String) arguments.get("found_hub_address") ;
        __result.putString("found_hub_address", foundHubAddress) ;
      } else {
        __result.putString("found_hub_address", null) ;
      }
      return __result ;
    }

    @Override
    public int getActionId() {
      return ResourceIds.actionConnections ;
    }

    @SuppressWarnings("unchecked")
    public String getFoundHubAddress() {
      // HashMap.get returns null for a missing key, so this gives null while the address is unset.
      return (String) arguments.get("found_hub_address") ;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true ;
      }
      if (object == null || getClass() != object.getClass()) {
        return false ;
      }
      ActionConnections that = (ActionConnections) object ;
      // Two objects with empty maps both report false here and move on to the value test, where
      // two nulls match.
      if (arguments.containsKey("found_hub_address") != that.arguments.containsKey("found_hub_address")) {
        return false ;
      }
      if (getFoundHubAddress() != null ? !getFoundHubAddress().equals(that.getFoundHubAddress()) : that.getFoundHubAddress() != null) {
        return false ;
      }
      if (getActionId() != that.getActionId()) {
        return false ;
      }
      return true ;
    }

    @Override
    public int hashCode() {
      int result = 1 ;
      // With no address the term is 0, so result is 31 * 1 + 0 = 31 and then 31 * 31 + id = 961 +
      // id.
      result = 31 * result + (getFoundHubAddress() != null ? getFoundHubAddress().hashCode() : 0) ;
      result = 31 * result + getActionId() ;
      return result ;
    }

    @Override
    public String toString() {
      return "ActionConnections(actionId=" + getActionId() + "){"
          + "foundHubAddress=" + getFoundHubAddress()
          + "}" ;
    }
  }

  /**
   * Directions holding one required "battery_id" string; it shares the key with
   * ActionUpdateBattery, yet the getClass test in equals keeps the two types unequal.
   */
  public static class ActionDevicesToBatteryDetails implements NavDirections {
    private final HashMap arguments = new HashMap() ;

    @SuppressWarnings("unchecked")
    private ActionDevicesToBatteryDetails(String batteryId) {
      if (batteryId == null) {
        throw new IllegalArgumentException("Argument \"battery_id\" is marked as non-null but was passed a null value.") ;
      }
      // Stored once here; the rest of the class only reads this entry.
      this.arguments.put("battery_id", batteryId) ;
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation", "ResourceType"})
    public Bundle getArguments() {
      Bundle __result = new Bundle() ;
      if (arguments.containsKey("battery_id")) {
        String batteryId = (String) arguments.get("battery_id") ;
        // Written with putString under "battery_id"; the containsKey guard is always true for
        // objects built by the constructor.
        __result.putString("battery_id", batteryId) ;
      }
      return __result ;
    }

    @Override
    public int getActionId() {
      return ResourceIds.actionDevicesToBatteryDetails ;
    }

    @SuppressWarnings("unchecked")
    public String getBatteryId() {
      return (String) arguments.get("battery_id") ;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true ;
      }
      if (object == null || getClass() != object.getClass()) {
        return false ;
      }
      ActionDevicesToBatteryDetails that = (ActionDevicesToBatteryDetails) object ;
      if (arguments.containsKey("battery_id") != that.arguments.containsKey("battery_id")) {
        return false ;
      }
      // Both ids are non-null by construction, so this is a plain String.equals on the two battery
      // ids.
      if (getBatteryId() != null ? !getBatteryId().equals(that.getBatteryId()) : that.getBatteryId() != null) {
        return false ;
      }
      if (getActionId() != that.getActionId()) {
        return false ;
      }
      return true ;
    }

    @Override
    public int hashCode() {
      int result = 1 ;
      // Worked example: for battery_id "b1", whose hash is 98 * 31 + 49 = 3087, the steps give 31
      // + 3087 = 3118 and then 3118 * 31 + id = 96658 + id.
      result = 31 * result + (getBatteryId() != null ? getBatteryId().hashCode() : 0) ;
      result = 31 * result + getActionId() ;
      return result ;
    }

    @Override
    public String toString() {
      return "ActionDevicesToBatteryDetails(actionId=" + getActionId() + "){"
          + "batteryId=" + getBatteryId()
          + "}" ;
    }
  }

  /**
   * Directions holding one required "group_id" string, the same key as several other group
   * directions; the action id and the class set it apart.
   */
  public static class ActionDevicesToGroupDetails implements NavDirections {
    private final HashMap arguments = new HashMap() ;

    @SuppressWarnings("unchecked")
    private ActionDevicesToGroupDetails(String groupId) {
      if (groupId == null) {
        throw new IllegalArgumentException("Argument \"group_id\" is marked as non-null but was passed a null value.") ;
      }
      // The constructor is the only writer of the map, so the stored id cannot change after
      // construction.
      this.arguments.put("group_id", groupId) ;
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation", "ResourceType"})
    public Bundle getArguments() {
      Bundle __result = new Bundle() ;
      if (arguments.containsKey("group_id")) {
        String groupId = (String) arguments.get("group_id") ;
        __result.putString("group_id", groupId) ;
      }
      return __result ;
    }

    @Override
    public int getActionId() {
      return ResourceIds.actionDevicesToGroupDetails ;
    }

    @SuppressWarnings("unchecked")
    public String getGroupId() {
      // Never null for an object made through the factory, because the constructor refuses null
      // before storing.
      return (String) arguments.get("group_id") ;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true ;
      }
      if (object == null || getClass() != object.getClass()) {
        return false ;
      }
      ActionDevicesToGroupDetails that = (ActionDevicesToGroupDetails) object ;
      if (arguments.containsKey("group_id") != that.arguments.containsKey("group_id")) {
        return false ;
      }
      // Null-tolerant comparison of the two group ids; with both non-null it is String.equals.
      if (getGroupId() != null ? !getGroupId().equals(that.getGroupId()) : that.getGroupId() != null) {
        return false ;
      }
      if (getActionId() != that.getActionId()) {
        return false ;
      }
      return true ;
    }

    @Override
    public int hashCode() {
      int result = 1 ;
      // Uses the same two-step formula as the other group classes; equal ids under a different
      // class still differ in equals through getClass, even if hashes happened to match.
      result = 31 * result + (getGroupId() != null ? getGroupId().hashCode() : 0) ;
      result = 31 * result + getActionId() ;
      return result ;
    }

    @Override
    public String toString() {
      return "ActionDevicesToGroupDetails(actionId=" + getActionId() + "){"
          + "groupId=" + getGroupId()
          + "}" ;
    }
  }

  /**
   * Directions from the devices list to peldevik controller details; carries one required
   * "peldevik_controller_id" string.
   */
  public static class ActionDevicesToPeldevikControllerDetails implements NavDirections {
    /**
     * One required "peldevik_controller_id" string stored by the constructor; ActionUpdatePeldevik
     * uses the same key.
     */
    private final HashMap arguments = new HashMap() ;

    @SuppressWarnings("unchecked")
    private ActionDevicesToPeldevikControllerDetails(String peldevikControllerId) {
      if (peldevikControllerId == null) {
        throw new IllegalArgumentException("Argument \"peldevik_controller_id\" is marked as non-null but was passed a null value.") ;
      }
      // The only write to the map; getters and equals only read it afterwards.
      this.arguments.put("peldevik_controller_id", peldevikControllerId) ;
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation", "ResourceType"})
    public Bundle getArguments() {
      Bundle __result = new Bundle() ;
      if (arguments.containsKey("peldevik_controller_id")) {
        String peldevikControllerId = (String) arguments.get("peldevik_controller_id") ;
        // Written with putString under the same key it was stored under, so a destination reads
        // "peldevik_controller_id".
        __result.putString("peldevik_controller_id", peldevikControllerId) ;
      }
      return __result ;
    }

    @Override
    public int getActionId() {
      return ResourceIds.actionDevicesToPeldevikControllerDetails ;
    }

    @SuppressWarnings("unchecked")
    public String getPeldevikControllerId() {
      return (String) arguments.get("peldevik_controller_id") ;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true ;
      }
      if (object == null || getClass() != object.getClass()) {
        return false ;
      }
      ActionDevicesToPeldevikControllerDetails that = (ActionDevicesToPeldevikControllerDetails) object ;
      if (arguments.containsKey("peldevik_controller_id") != that.arguments.containsKey("peldevik_controller_id")) {
        return false ;
      }
      if (getPeldevikControllerId() != null ? !getPeldevikControllerId().equals(that.getPeldevikControllerId()) : that.getPeldevikControllerId() != null) {
        return false ;
      }
      if (getActionId() != that.getActionId()) {
        return false ;
      }
      return true ;
    }

    @Override
    public int hashCode() {
      int result = 1 ;
      // Worked example: for id "c", whose hash is 99, the steps give 31 + 99 = 130 and then 130 *
      // 31 + id = 4030 + id.
      result = 31 * result + (getPeldevikControllerId() != null ? getPeldevikControllerId().hashCode() : 0) ;
      result = 31 * result + getActionId() ;
      return result ;
    }

    @Override
    public String toString() {
      return "ActionDevicesToPeldevikControllerDetails(actionId=" + getActionId() + "){"
          + "peldevikControllerId=" + getPeldevikControllerId()
          + "}" ;
    }
  }

  /**
   * Directions from the devices list to peldevik group details. It uses the same "group_id" key as
   * the other group directions but its own action id.
   */
  public static class ActionDevicesToPeldevikGroupDetails implements NavDirections {
    /**
     * The map gets its only entry in the constructor, under "group_id".
     */
    private final HashMap arguments = new HashMap() ;

    @SuppressWarnings("unchecked")
    private ActionDevicesToPeldevikGroupDetails(String groupId) {
      if (groupId == null) {
        throw new IllegalArgumentException("Argument \"group_id\" is marked as non-null but was passed a null value.") ;
      }
      this.arguments.put("group_id", groupId) ;
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation", "ResourceType"})
    public Bundle getArguments() {
      Bundle __result = new Bundle() ;
      if (arguments.containsKey("group_id")) {
        String groupId = (String) arguments.get("group_id") ;
        // A reader of this Bundle sees the same key as for the other group directions, so the
        // destination relies on the action id to know which flow it came from.
        __result.putString("group_id", groupId) ;
      }
      return __result ;
    }

    @Override
    public int getActionId() {
      return ResourceIds.actionDevicesToPeldevikGroupDetails ;
    }

    @SuppressWarnings("unchecked")
    public String getGroupId() {
      return (String) arguments.get("group_id") ;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true ;
      }
      if (object == null || getClass() != object.getClass()) {
        return false ;
      }
      ActionDevicesToPeldevikGroupDetails that = (ActionDevicesToPeldevikGroupDetails) object ;
      if (arguments.containsKey("group_id") != that.arguments.containsKey("group_id")) {
        return false ;
      }
      if (getGroupId() != null ? !getGroupId().equals(that.getGroupId()) : that.getGroupId() != null) {
        return false ;
      }
      if (getActionId() != that.getActionId()) {
        return false ;
      }
      return true ;
    }

    @Override
    public int hashCode() {
      int result = 1 ;
      // Worked example: for group_id "a" the steps give 31 + 97 = 128 and 3968 + id, the same
      // first part as ActionChooseBatteryForGroup; only the action id term separates the two
      // hashes.
      result = 31 * result + (getGroupId() != null ? getGroupId().hashCode() : 0) ;
      result = 31 * result + getActionId() ;
      return result ;
    }

    @Override
    public String toString() {
      return "ActionDevicesToPeldevikGroupDetails(actionId=" + getActionId() + "){"
          + "groupId=" + getGroupId()
          + "}" ;
    }
  }

  /**
   * Directions holding one required "pir_id" string, set in the constructor and read back by
   * getPirId and getArguments.
   */
  public static class ActionDevicesToPirDetails implements NavDirections {
    private final HashMap arguments = new HashMap() ;

    @SuppressWarnings("unchecked")
    private ActionDevicesToPirDetails(String pirId) {
      if (pirId == null) {
        throw new IllegalArgumentException("Argument \"pir_id\" is marked as non-null but was passed a null value.") ;
      }
      // Set once; a null id never reaches here because the check above throws first.
      this.arguments.put("pir_id", pirId) ;
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation", "ResourceType"})
    public Bundle getArguments() {
      Bundle __result = new Bundle() ;
      if (arguments.containsKey("pir_id")) {
        String pirId = (String) arguments.get("pir_id") ;
        // putString under "pir_id"; the guard is always true for constructed objects.
        __result.putString("pir_id", pirId) ;
      }
      return __result ;
    }

    @Override
    public int getActionId() {
      return ResourceIds.actionDevicesToPirDetails ;
    }

    @SuppressWarnings("unchecked")
    public String getPirId() {
      return (String) arguments.get("pir_id") ;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true ;
      }
      if (object == null || getClass() != object.getClass()) {
        return false ;
      }
      ActionDevicesToPirDetails that = (ActionDevicesToPirDetails) object ;
      if (arguments.containsKey("pir_id") != that.arguments.containsKey("pir_id")) {
        return false ;
      }
      // Null-tolerant comparison of the two pir ids, reducing to String.equals since both are
      // non-null by construction.
      if (getPirId() != null ? !getPirId().equals(that.getPirId()) : that.getPirId() != null) {
        return false ;
      }
      if (getActionId() != that.getActionId()) {
        return false ;
      }
      return true ;
    }

    @Override
    public int hashCode() {
      int result = 1 ;
      // Worked example: for pir_id "p", whose hash is 112, the steps give 31 + 112 = 143 and then
      // 143 * 31 + id = 4433 + id.
      result = 31 * result + (getPirId() != null ? getPirId().hashCode() : 0) ;
      result = 31 * result + getActionId() ;
      return result ;
    }

    @Override
    public String toString() {
      return "ActionDevicesToPirDetails(actionId=" + getActionId() + "){"
          + "pirId=" + getPirId()
          + "}" ;
    }
  }

  /**
   * Directions holding one required "smart_switcher_id" string; no other class here writes this
   * key.
   */
  public static class ActionDevicesToSmartSwitcherDetails implements NavDirections {
    private final HashMap arguments = new HashMap() ;

    @SuppressWarnings("unchecked")
    private ActionDevicesToSmartSwitcherDetails(String smartSwitcherId) {
      if (smartSwitcherId == null) {
        throw new IllegalArgumentException("Argument \"smart_switcher_id\" is marked as non-null but was passed a null value.") ;
      }
      // The only write to the map; the value stays fixed for the object's life.
      this.arguments.put("smart_switcher_id", smartSwitcherId) ;
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation", "ResourceType"})
    public Bundle getArguments() {
      Bundle __result = new Bundle() ;
      if (arguments.containsKey("smart_switcher_id")) {
        String smartSwitcherId = (String) arguments.get("smart_switcher_id") ;
        // putString under "smart_switcher_id"; the destination must read that exact key.
        __result.putString("smart_switcher_id", smartSwitcherId) ;
      }
      return __result ;
    }

    @Override
    public int getActionId() {
      return ResourceIds.actionDevicesToSmartSwitcherDetails ;
    }

    @SuppressWarnings("unchecked")
    public String getSmartSwitcherId() {
      return (String) arguments.get("smart_switcher_id") ;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true ;
      }
      if (object == null || getClass() != object.getClass()) {
        return false ;
      }
      ActionDevicesToSmartSwitcherDetails that = (ActionDevicesToSmartSwitcherDetails) object ;
      if (arguments.containsKey("smart_switcher_id") != that.arguments.containsKey("smart_switcher_id")) {
        return false ;
      }
      // Compares the two switcher ids with String.equals after the presence check, which both
      // sides pass by construction.
      if (getSmartSwitcherId() != null ? !getSmartSwitcherId().equals(that.getSmartSwitcherId()) : that.getSmartSwitcherId() != null) {
        return false ;
      }
      if (getActionId() != that.getActionId()) {
        return false ;
      }
      return true ;
    }

    @Override
    public int hashCode() {
      int result = 1 ;
      // Worked example: for smart_switcher_id "s", whose hash is 115, the steps give 31 + 115 =
      // 146 and then 146 * 31 + id = 4526 + id.
      result = 31 * result + (getSmartSwitcherId() != null ? getSmartSwitcherId().hashCode() : 0) ;
      result = 31 * result + getActionId() ;
      return result ;
    }

    @Override
    public String toString() {
      return "ActionDevicesToSmartSwitcherDetails(actionId=" + getActionId() + "){"
          + "smartSwitcherId=" + getSmartSwitcherId()
          + "}" ;
    }
  }

  /**
   * Directions holding one required "voltmeter_id" string; ActionUpdateVoltmeter stores the same
   * key, and equals keeps the two types unequal through getClass.
   */
  public static class ActionDevicesToVoltmeterDetails implements NavDirections {
    private final HashMap arguments = new HashMap() ;

    @SuppressWarnings("unchecked")
    private ActionDevicesToVoltmeterDetails(String voltmeterId) {
      if (voltmeterId == null) {
        throw new IllegalArgumentException("Argument \"voltmeter_id\" is marked as non-null but was passed a null value.") ;
      }
      // Set once in the constructor and only read afterwards.
      this.arguments.put("voltmeter_id", voltmeterId) ;
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation", "ResourceType"})
    public Bundle getArguments() {
      Bundle __result = new Bundle() ;
      if (arguments.containsKey("voltmeter_id")) {
        String voltmeterId = (String) arguments.get("voltmeter_id") ;
        // putString under "voltmeter_id"; the containsKey guard is always true for constructed
        // objects.
        __result.putString("voltmeter_id", voltmeterId) ;
      }
      return __result ;
    }

    @Override
    public int getActionId() {
      return ResourceIds.actionDevicesToVoltmeterDetails ;
    }

    @SuppressWarnings("unchecked")
    public String getVoltmeterId() {
      return (String) arguments.get("voltmeter_id") ;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true ;
      }
      if (object == null || getClass() != object.getClass()) {
        return false ;
      }
      ActionDevicesToVoltmeterDetails that = (ActionDevicesToVoltmeterDetails) object ;
      if (arguments.containsKey("voltmeter_id") != that.arguments.containsKey("voltmeter_id")) {
        return false ;
      }
      // Null-tolerant comparison of the two voltmeter ids, effectively String.equals.
      if (getVoltmeterId() != null ? !getVoltmeterId().equals(that.getVoltmeterId()) : that.getVoltmeterId() != null) {
        return false ;
      }
      if (getActionId() != that.getActionId()) {
        return false ;
      }
      return true ;
    }

    @Override
    public int hashCode() {
      int result = 1 ;
      // Worked example: for voltmeter_id "v", whose hash is 118, the steps give 31 + 118 = 149 and
      // then 149 * 31 + id = 4619 + id.
      result = 31 * result + (getVoltmeterId() != null ? getVoltmeterId().hashCode() : 0) ;
      result = 31 * result + getActionId() ;
      return result ;
    }

    @Override
    public String toString() {
      return "ActionDevicesToVoltmeterDetails(actionId=" + getActionId() + "){"
          + "voltmeterId=" + getVoltmeterId()
          + "}" ;
    }
  }

  /**
   * Directions to the settings screen with three optional arguments. settings_page can be set
   * through setSettingsPage; peldevik_profile_id and setting_key are written as null when absent.
   */
  public static class ActionOpenSettings implements NavDirections {
    /**
     * Starts empty because the constructor stores nothing; only setSettingsPage adds an entry,
     * under "settings_page".
     */
    private final HashMap arguments = new HashMap() ;

    private ActionOpenSettings() {
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation", "ResourceType"})
    public Bundle getArguments() {
      Bundle __result = new Bundle() ;
      if (arguments.containsKey("settings_page")) {
        SettingsFragment.SettingsPage settingsPage = (SettingsFragment.SettingsPage) arguments.get("settings_page") ;
        // The test inspects the declared SettingsPage class, not the value's runtime type, so for
        // one build the same branch runs on every call; the null clause would route a null value
        // through putParcelable, although setSettingsPage never stores null.
        if (Parcelable.class.isAssignableFrom(SettingsFragment.SettingsPage.class) || settingsPage == null) {
          __result.putParcelable("settings_page", Parcelable.class.cast(settingsPage)) ;
        } else if (Serializable.class.isAssignableFrom(SettingsFragment.SettingsPage.class)) {
          // Taken when SettingsPage is Serializable but not Parcelable; the value goes in with
          // putSerializable under the same key.
          __result.putSerializable("settings_page", Serializable.class.cast(settingsPage)) ;
        } else {
          // Reached only when SettingsPage implements neither interface; then every getArguments
          // call on an object with a page set throws.
          throw new UnsupportedOperationException(SettingsFragment.SettingsPage.class.getName() + " must implement Parcelable or Serializable or must be an Enum.") ;
        }
      } else {
        // With no page set, the Bundle carries SettingsPage.General, so the destination always
        // finds a page; getSettingsPage still returns null in this state because it reads the map,
        // not the Bundle.
        __result.putSerializable("settings_page", (Serializable) SettingsFragment.SettingsPage.General) ;
      }
      // peldevik_profile_id is always written. When unset it maps to null, so a reader finds the
      // key present either way.
      if (arguments.containsKey("peldevik_profile_id")) {
        String peldevikProfileId = (String) arguments.get("peldevik_profile_id") ;
        __result.putString("peldevik_profile_id", peldevikProfileId) ;
      } else {
        __result.putString("peldevik_profile_id", null) ;
      }
      // setting_key follows the same rule as peldevik_profile_id: present in the Bundle in every
      // case, mapped to null when unset.
      if (arguments.containsKey("setting_key")) {
        String settingKey = (String) arguments.get("setting_key") ;
        __result.putString("setting_key", settingKey) ;
      } else {
        __result.putString("setting_key", null) ;
      }
      return __result ;
    }

    @Override
    public int getActionId() {
      return ResourceIds.actionOpenSettings ;
    }

    @SuppressWarnings("unchecked")
    public SettingsFragment.SettingsPage getSettingsPage() {
      // Returns null until setSettingsPage has been called, even though getArguments already
      // writes General for that case.
      return (SettingsFragment.SettingsPage) arguments.get("settings_page") ;
    }

    @SuppressWarnings("unchecked")
    public String getPeldevikProfileId() {
      // HashMap.get gives null for a missing key, so this is null while the argument is unset.
      return (String) arguments.get("peldevik_profile_id") ;
    }

    @SuppressWarnings("unchecked")
    public String getSettingKey() {
      // Same as the profile id getter: null while "setting_key" is absent from the map.
      return (String) arguments.get("setting_key") ;
    }

    @SuppressWarnings("unchecked")
    public ActionOpenSettings setSettingsPage(SettingsFragment.SettingsPage settingsPage) {
      // Null is refused, so once a page is set it cannot be cleared back to the default; a second
      // call overwrites the earlier page.
      if (settingsPage == null) {
        throw new IllegalArgumentException("Argument \"settings_page\" is marked as non-null but was passed a null value.") ;
      }
      // Writes into the same map that getArguments, equals and hashCode read, so the change shows
      // in all three at once.
      arguments.put("settings_page", settingsPage) ;
      // Returns this object, not a copy, so a chained call changes the instance the factory
      // returned.
      return this ;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true ;
      }
      if (object == null || getClass() != object.getClass()) {
        return false ;
      }
      ActionOpenSettings that = (ActionOpenSettings) object ;
      // Each argument is compared as presence first, then value, in the order settings_page,
      // peldevik_profile_id, setting_key. An absent key and a key mapped to null are told apart.
      if (arguments.containsKey("settings_page") != that.arguments.containsKey("settings_page")) {
        return false ;
      }
      if (getSettingsPage() != null ? !getSettingsPage().equals(that.getSettingsPage()) : that.getSettingsPage() != null) {
        return false ;
      }
      if (arguments.containsKey("peldevik_profile_id") != that.arguments.containsKey("peldevik_profile_id")) {
        return false ;
      }
      if (getPeldevikProfileId() != null ? !getPeldevikProfileId().equals(that.getPeldevikProfileId()) : that.getPeldevikProfileId() != null) {
        return false ;
      }
      if (arguments.containsKey("setting_key") != that.arguments.containsKey("setting_key")) {
        return false ;
      }
      if (getSettingKey() != null ? !getSettingKey().equals(that.getSettingKey()) : that.getSettingKey() != null) {
        return false ;
      }
      if (getActionId() != that.getActionId()) {
        return false ;
      }
      return true ;
    }

    @Override
    public int hashCode() {
      int result = 1 ;
      // The three arguments are folded in the order equals checks them; absent and null both
      // contribute 0, which keeps hashes equal for objects equals accepts.
      result = 31 * result + (getSettingsPage() != null ? getSettingsPage().hashCode() : 0) ;
      result = 31 * result + (getPeldevikProfileId() != null ? getPeldevikProfileId().hashCode() : 0) ;
      result = 31 * result + (getSettingKey() != null ? getSettingKey().hashCode() : 0) ;
      // Worked example: with nothing set the steps give 31, 961, 29791 and then 29791 * 31 + id =
      // 923521 + id.
      result = 31 * result + getActionId() ;
      return result ;
    }

    @Override
    public String toString() {
      return "ActionOpenSettings(actionId=" + getActionId() + "){"
          + "settingsPage=" + getSettingsPage()
          + ", peldevikProfileId=" + getPeldevikProfileId()
          + ", settingKey=" + getSettingKey()
          + "}" ;
    }
  }

  /**
   * Directions holding one required "battery_id" string; it shares the key with
   * ActionDevicesToBatteryDetails, and the two differ by action id and class.
   */
  public static class ActionUpdateBattery implements NavDirections {
    private final HashMap arguments = new HashMap() ;

    @SuppressWarnings("unchecked")
    private ActionUpdateBattery(String batteryId) {
      if (batteryId == null) {
        throw new IllegalArgumentException("Argument \"battery_id\" is marked as non-null but was passed a null value.") ;
      }
      // The only write to the map; the battery id stays fixed after construction.
      this.arguments.put("battery_id", batteryId) ;
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation", "ResourceType"})
    public Bundle getArguments() {
      Bundle __result = new Bundle() ;
      if (arguments.containsKey("battery_id")) {
        String batteryId = (String) arguments.get("battery_id") ;
        // putString under "battery_id", so the destination reads the same key as the battery
        // detail directions.
        __result.putString("battery_id", batteryId) ;
      }
      return __result ;
    }

    @Override
    public int getActionId() {
      return ResourceIds.actionUpdateBattery ;
    }

    @SuppressWarnings("unchecked")
    public String getBatteryId() {
      return (String) arguments.get("battery_id") ;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true ;
      }
      if (object == null || getClass() != object.getClass()) {
        return false ;
      }
      ActionUpdateBattery that = (ActionUpdateBattery) object ;
      if (arguments.containsKey("battery_id") != that.arguments.containsKey("battery_id")) {
        return false ;
      }
      // Null-tolerant comparison of the two battery ids; by construction both are non-null.
      if (getBatteryId() != null ? !getBatteryId().equals(that.getBatteryId()) : that.getBatteryId() != null) {
        return false ;
      }
      if (getActionId() != that.getActionId()) {
        return false ;
      }
      return true ;
    }

    @Override
    public int hashCode() {
      int result = 1 ;
      // Worked example: for battery_id "b1" the steps give 3118 and then 96658 + id, the same
      // first part as ActionDevicesToBatteryDetails, so only the action id term tells the hashes
      // apart.
      result = 31 * result + (getBatteryId() != null ? getBatteryId().hashCode() : 0) ;
      result = 31 * result + getActionId() ;
      return result ;
    }

    @Override
    public String toString() {
      return "ActionUpdateBattery(actionId=" + getActionId() + "){"
          + "batteryId=" + getBatteryId()
          + "}" ;
    }
  }

  /**
   * Directions holding one required "group_id" string, set in the constructor and never replaced.
   */
  public static class ActionUpdateGroup implements NavDirections {
    private final HashMap arguments = new HashMap() ;

    @SuppressWarnings("unchecked")
    private ActionUpdateGroup(String groupId) {
      if (groupId == null) {
        throw new IllegalArgumentException("Argument \"group_id\" is marked as non-null but was passed a null value.") ;
      }
      this.arguments.put("group_id", groupId) ;
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation", "ResourceType"})
    public Bundle getArguments() {
      Bundle __result = new Bundle() ;
      if (arguments.containsKey("group_id")) {
        String groupId = (String) arguments.get("group_id") ;
        // Written under "group_id", like the other group directions; a destination can only tell
        // the flows apart by the action id.
        __result.putString("group_id", groupId) ;
      }
      return __result ;
    }

    @Override
    public int getActionId() {
      return ResourceIds.actionUpdateGroup ;
    }

    @SuppressWarnings("unchecked")
    public String getGroupId() {
      return (String) arguments.get("group_id") ;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true ;
      }
      if (object == null || getClass() != object.getClass()) {
        return false ;
      }
      ActionUpdateGroup that = (ActionUpdateGroup) object ;
      if (arguments.containsKey("group_id") != that.arguments.containsKey("group_id")) {
        return false ;
      }
      // Null-tolerant comparison that, with both ids non-null, is String.equals.
      if (getGroupId() != null ? !getGroupId().equals(that.getGroupId()) : that.getGroupId() != null) {
        return false ;
      }
      if (getActionId() != that.getActionId()) {
        return false ;
      }
      return true ;
    }

    @Override
    public int hashCode() {
      int result = 1 ;
      // Worked example: for group_id "ab", whose hash is 97 * 31 + 98 = 3105, the steps give 31 +
      // 3105 = 3136 and then 3136 * 31 + id = 97216 + id.
      result = 31 * result + (getGroupId() != null ? getGroupId().hashCode() : 0) ;
      result = 31 * result + getActionId() ;
      return result ;
    }

    @Override
    public String toString() {
      return "ActionUpdateGroup(actionId=" + getActionId() + "){"
          + "groupId=" + getGroupId()
          + "}" ;
    }
  }

  /**
   * Directions for updating a peldevik controller; carries one required "peldevik_controller_id"
   * string.
   */
  public static class ActionUpdatePeldevik implements NavDirections {
    /**
     * One required "peldevik_controller_id" string, the same key as
     * ActionDevicesToPeldevikControllerDetails, with its own action id.
     */
    private final HashMap arguments = new HashMap() ;

    @SuppressWarnings("unchecked")
    private ActionUpdatePeldevik(String peldevikControllerId) {
      if (peldevikControllerId == null) {
        throw new IllegalArgumentException("Argument \"peldevik_controller_id\" is marked as non-null but was passed a null value.") ;
      }
      // Set once here; later methods only read the entry.
      this.arguments.put("peldevik_controller_id", peldevikControllerId) ;
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation", "ResourceType"})
    public Bundle getArguments() {
      Bundle __result = new Bundle() ;
      if (arguments.containsKey("peldevik_controller_id")) {
        String peldevikControllerId = (String) arguments.get("peldevik_controller_id") ;
        // Written with putString under "peldevik_controller_id"; the guard is always true for
        // constructed objects.
        __result.putString("peldevik_controller_id", peldevikControllerId) ;
      }
      return __result ;
    }

    @Override
    public int getActionId() {
      return ResourceIds.actionUpdatePeldevik ;
    }

    @SuppressWarnings("unchecked")
    public String getPeldevikControllerId() {
      return (String) arguments.get("peldevik_controller_id") ;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true ;
      }
      if (object == null || getClass() != object.getClass()) {
        return false ;
      }
      ActionUpdatePeldevik that = (ActionUpdatePeldevik) object ;
      if (arguments.containsKey("peldevik_controller_id") != that.arguments.containsKey("peldevik_controller_id")) {
        return false ;
      }
      // Compares the two controller ids with String.equals after both pass the presence check.
      if (getPeldevikControllerId() != null ? !getPeldevikControllerId().equals(that.getPeldevikControllerId()) : that.getPeldevikControllerId() != null) {
        return false ;
      }
      if (getActionId() != that.getActionId()) {
        return false ;
      }
      return true ;
    }

    @Override
    public int hashCode() {
      int result = 1 ;
      // Worked example: for id "c" the steps give 130 and then 4030 + id, matching the first part
      // of the controller detail directions' hash for the same id.
      result = 31 * result + (getPeldevikControllerId() != null ? getPeldevikControllerId().hashCode() : 0) ;
      result = 31 * result + getActionId() ;
      return result ;
    }

    @Override
    public String toString() {
      return "ActionUpdatePeldevik(actionId=" + getActionId() + "){"
          + "peldevikControllerId=" + getPeldevikControllerId()
          + "}" ;
    }
  }

  /**
   * Directions for updating a zalrevel PIR; carries one required "zalrevel_pir_id" string. It is
   * created through zalrevelPir.
   */
  public static class ActionUpdateZalrevelPir implements NavDirections {
    /**
     * The single entry goes in under "zalrevel_pir_id" at construction and stays fixed afterwards.
     */
    private final HashMap arguments = new HashMap() ;

    @SuppressWarnings("unchecked")
    private ActionUpdateZalrevelPir(String zalrevelPirId) {
      if (zalrevelPirId == null) {
        throw new IllegalArgumentException("Argument \"zalrevel_pir_id\" is marked as non-null but was passed a null value.") ;
      }
      this.arguments.put("zalrevel_pir_id", zalrevelPirId) ;
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation", "ResourceType"})
    public Bundle getArguments() {
      Bundle __result = new Bundle() ;
      if (arguments.containsKey("zalrevel_pir_id")) {
        String zalrevelPirId = (String) arguments.get("zalrevel_pir_id") ;
        // putString under "zalrevel_pir_id"; no other class in this file writes that key.
        __result.putString("zalrevel_pir_id", zalrevelPirId) ;
      }
      return __result ;
    }

    @Override
    public int getActionId() {
      return ResourceIds.actionUpdateZalrevelPir ;
    }

    @SuppressWarnings("unchecked")
    public String getZalrevelPirId() {
      return (String) arguments.get("zalrevel_pir_id") ;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true ;
      }
      if (object == null || getClass() != object.getClass()) {
        return false ;
      }
      ActionUpdateZalrevelPir that = (ActionUpdateZalrevelPir) object ;
      if (arguments.containsKey("zalrevel_pir_id") != that.arguments.containsKey("zalrevel_pir_id")) {
        return false ;
      }
      // Null-tolerant comparison of the two ids; both are non-null by construction.
      if (getZalrevelPirId() != null ? !getZalrevelPirId().equals(that.getZalrevelPirId()) : that.getZalrevelPirId() != null) {
        return false ;
      }
      if (getActionId() != that.getActionId()) {
        return false ;
      }
      return true ;
    }

    @Override
    public int hashCode() {
      int result = 1 ;
      // Worked example: for id "z", whose hash is 122, the steps give 31 + 122 = 153 and then 153
      // * 31 + id = 4743 + id.
      result = 31 * result + (getZalrevelPirId() != null ? getZalrevelPirId().hashCode() : 0) ;
      result = 31 * result + getActionId() ;
      return result ;
    }

    @Override
    public String toString() {
      return "ActionUpdateZalrevelPir(actionId=" + getActionId() + "){"
          + "zalrevelPirId=" + getZalrevelPirId()
          + "}" ;
    }
  }

  /**
   * Directions for updating a peldevik group; carries one required "group_id" string.
   */
  public static class ActionUpdatePeldevikGroup implements NavDirections {
    /**
     * One required "group_id" string stored by the constructor; the key is shared with the other
     * group directions.
     */
    private final HashMap arguments = new HashMap() ;

    @SuppressWarnings("unchecked")
    private ActionUpdatePeldevikGroup(String groupId) {
      if (groupId == null) {
        throw new IllegalArgumentException("Argument \"group_id\" is marked as non-null but was passed a null value.") ;
      }
      this.arguments.put("group_id", groupId) ;
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation", "ResourceType"})
    public Bundle getArguments() {
      Bundle __result = new Bundle() ;
      if (arguments.containsKey("group_id")) {
        String groupId = (String) arguments.get("group_id") ;
        // Written under "group_id"; the destination relies on the action id to know this flow from
        // the other group ones.
        __result.putString("group_id", groupId) ;
      }
      return __result ;
    }

    @Override
    public int getActionId() {
      return ResourceIds.actionUpdatePeldevikGroup ;
    }

    @SuppressWarnings("unchecked")
    public String getGroupId() {
      return (String) arguments.get("group_id") ;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true ;
      }
      if (object == null || getClass() != object.getClass()) {
        return false ;
      }
      ActionUpdatePeldevikGroup that = (ActionUpdatePeldevikGroup) object ;
      if (arguments.containsKey("group_id") != that.arguments.containsKey("group_id")) {
        return false ;
      }
      // String.equals on the two group ids in practice, since neither can be null after
      // construction.
      if (getGroupId() != null ? !getGroupId().equals(that.getGroupId()) : that.getGroupId() != null) {
        return false ;
      }
      if (getActionId() != that.getActionId()) {
        return false ;
      }
      return true ;
    }

    @Override
    public int hashCode() {
      int result = 1 ;
      // Same two-step formula as every single-string class: 31 * (31 + hash) + id, so for "g" the
      // result is 4154 + id.
      result = 31 * result + (getGroupId() != null ? getGroupId().hashCode() : 0) ;
      result = 31 * result + getActionId() ;
      return result ;
    }

    @Override
    public String toString() {
      return "ActionUpdatePeldevikGroup(actionId=" + getActionId() + "){"
          + "groupId=" + getGroupId()
          + "}" ;
    }
  }

  /**
   * Directions holding one required "switcher_controller_id" string, set once in the constructor.
   */
  public static class ActionUpdateSwitcher implements NavDirections {
    private final HashMap arguments = new HashMap() ;

    @SuppressWarnings("unchecked")
    private ActionUpdateSwitcher(String switcherControllerId) {
      if (switcherControllerId == null) {
        throw new IllegalArgumentException("Argument \"switcher_controller_id\" is marked as non-null but was passed a null value.") ;
      }
      // The only write to the map; the id cannot change afterwards.
      this.arguments.put("switcher_controller_id", switcherControllerId) ;
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation", "ResourceType"})
    public Bundle getArguments() {
      Bundle __result = new Bundle() ;
      if (arguments.containsKey("switcher_controller_id")) {
        String switcherControllerId = (String) arguments.get("switcher_controller_id") ;
        // putString under "switcher_controller_id"; the destination must read that exact key.
        __result.putString("switcher_controller_id", switcherControllerId) ;
      }
      return __result ;
    }

    @Override
    public int getActionId() {
      return ResourceIds.actionUpdateSwitcher ;
    }

    @SuppressWarnings("unchecked")
    public String getSwitcherControllerId() {
      return (String) arguments.get("switcher_controller_id") ;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true ;
      }
      if (object == null || getClass() != object.getClass()) {
        return false ;
      }
      ActionUpdateSwitcher that = (ActionUpdateSwitcher) object ;
      if (arguments.containsKey("switcher_controller_id") != that.arguments.containsKey("switcher_controller_id")) {
        return false ;
      }
      // Null-tolerant comparison of the two controller ids, effectively String.equals.
      if (getSwitcherControllerId() != null ? !getSwitcherControllerId().equals(that.getSwitcherControllerId()) : that.getSwitcherControllerId() != null) {
        return false ;
      }
      if (getActionId() != that.getActionId()) {
        return false ;
      }
      return true ;
    }

    @Override
    public int hashCode() {
      int result = 1 ;
      // Worked example: for id "12", whose hash is 49 * 31 + 50 = 1569, the steps give 31 + 1569 =
      // 1600 and then 1600 * 31 + id = 49600 + id.
      result = 31 * result + (getSwitcherControllerId() != null ? getSwitcherControllerId().hashCode() : 0) ;
      result = 31 * result + getActionId() ;
      return result ;
    }

    @Override
    public String toString() {
      return "ActionUpdateSwitcher(actionId=" + getActionId() + "){"
          + "switcherControllerId=" + getSwitcherControllerId()
          + "}" ;
    }
  }

  /**
   * Directions holding one required "voltmeter_id" string; it shares the key with
   * ActionDevicesToVoltmeterDetails and differs from it by action id and class.
   */
  public static class ActionUpdateVoltmeter implements NavDirections {
    private final HashMap arguments = new HashMap() ;

    @SuppressWarnings("unchecked")
    private ActionUpdateVoltmeter(String voltmeterId) {
      if (voltmeterId == null) {
        throw new IllegalArgumentException("Argument \"voltmeter_id\" is marked as non-null but was passed a null value.") ;
      }
      // Set once here; every other method only reads the entry.
      this.arguments.put("voltmeter_id", voltmeterId) ;
    }

    @Override
    @SuppressWarnings({"unchecked", "deprecation", "ResourceType"})
    public Bundle getArguments() {
      Bundle __result = new Bundle() ;
      if (arguments.containsKey("voltmeter_id")) {
        String voltmeterId = (String) arguments.get("voltmeter_id") ;
        // putString under "voltmeter_id", the same key the voltmeter detail directions write.
        __result.putString("voltmeter_id", voltmeterId) ;
      }
      return __result ;
    }

    @Override
    public int getActionId() {
      return ResourceIds.actionUpdateVoltmeter ;
    }

    @SuppressWarnings("unchecked")
    public String getVoltmeterId() {
      return (String) arguments.get("voltmeter_id") ;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true ;
      }
      if (object == null || getClass() != object.getClass()) {
        return false ;
      }
      ActionUpdateVoltmeter that = (ActionUpdateVoltmeter) object ;
      if (arguments.containsKey("voltmeter_id") != that.arguments.containsKey("voltmeter_id")) {
        return false ;
      }
      // Compares the two voltmeter ids with String.equals after both pass the presence check.
      if (getVoltmeterId() != null ? !getVoltmeterId().equals(that.getVoltmeterId()) : that.getVoltmeterId() != null) {
        return false ;
      }
      if (getActionId() != that.getActionId()) {
        return false ;
      }
      return true ;
    }

    @Override
    public int hashCode() {
      int result = 1 ;
      // Worked example: for voltmeter_id "v" the steps give 149 and then 4619 + id, the same first
      // part as the detail directions, so only the action id term differs.
      result = 31 * result + (getVoltmeterId() != null ? getVoltmeterId().hashCode() : 0) ;
      result = 31 * result + getActionId() ;
      return result ;
    }

    @Override
    public String toString() {
      return "ActionUpdateVoltmeter(actionId=" + getActionId() + "){"
          + "voltmeterId=" + getVoltmeterId()
          + "}" ;
    }
  }
}
