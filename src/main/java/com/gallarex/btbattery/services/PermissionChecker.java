/*
 * Tracks flags for permission prompts and feature introductions and also asks Android directly
 * about runtime permissions. A key counts as set when it is in the in-memory grant set and not in
 * the reminders set, which is persisted in the "permissions" preferences and overrides any grant.
 * The constructor seeds grants according to the SDK level. A set call with true adds the key to
 * reminders and saves them, so the key reads false from then on. A set call with false drops only
 * the in-memory grant, and a mark call adds the grant back. The needs methods query the platform
 * each time, and isSeen/markSeen store per-id booleans in the same preferences file.
 */
package com.gallarex.btbattery.services;

import static android.os.Build.VERSION_CODES.S;
import static android.os.Build.VERSION_CODES.TIRAMISU;
import static app.reflect.PermissionUtils.hasPermission;

import android.Manifest.permission;
import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;

import app.reflect.PermissionUtils;

import component.FeatureFlags;

import collect.SetFactory;

import java.util.Set;

public final class PermissionChecker implements FeatureFlags {

   private final Context context;
   private final AlarmManager alarmManager;
   private final SharedPreferences prefs;
   /**
    * Kept only in memory and rebuilt by initDefaults at each construction, so a grant removed by a
    * set call with false lasts only for this instance.
    */
   private final Set<String> grantedPermissions;
   /**
    * Ordered set loaded from preferences; this class only adds to it and never removes a key.
    */
   private final Set<String> reminders;

   public PermissionChecker(Context context, AlarmManager alarmManager) {
      this.context = new ContextWrapper(context);
      this.alarmManager = alarmManager;
      this.prefs = context.getSharedPreferences("permissions", Context.MODE_PRIVATE);
      this.grantedPermissions = SetFactory.newSet();
      this.reminders = loadReminders();
      initDefaults();
   }

   private void initDefaults() {
      // Example: on SDK 31 all four keys are granted; on SDK 21 only the Bluetooth enable action
      // and the hub introduction are granted.
      if (VERSION.SDK_INT >= VERSION_CODES.M) {
         grantPermission(permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
      }
      if (VERSION.SDK_INT >= VERSION_CODES.S) {
         grantPermission(permission.SCHEDULE_EXACT_ALARM);
      }
      // An intent action string used as a flag key, not a manifest permission.
      grantPermission(BluetoothAdapter.ACTION_REQUEST_ENABLE); // Request Bluetooth
      grantPermission("introduce_hubs");
   }

   private Set<String> loadReminders() {
      Set<String> result = SetFactory.newOrderedSet();
      // The null default means a first run starts with an empty reminder set.
      Set<String> stored = prefs.getStringSet("reminders", null);
      if (stored != null) {
         result.addAll(stored);
      }
      return result;
   }

   /**
    * Example: a key that is both granted and in reminders returns false; a granted key that is not
    * in reminders returns true.
    */
   private boolean isSet(String constant) {
      if (reminders.contains(constant)) {
         return false; // Reminder has precedence
      } else {
         return grantedPermissions.contains(constant);
      }
   }

   /**
    * Example: setFlag(k, true) with k not yet in reminders adds it and writes preferences; a
    * second identical call changes nothing and skips the write. setFlag(k, false) removes only the
    * grant and leaves reminders untouched.
    */
   private void setFlag(String flag, boolean value) {
      if (value) {
         if (reminders.add(flag)) {
            saveReminders(reminders);
         }
      } else {
         grantedPermissions.remove(flag);
      }
   }

   private void grantPermission(String permission) {
      grantedPermissions.add(permission);
   }

   private void saveReminders(Set<String> reminders) {
      // apply commits in memory at once and writes to disk asynchronously.
      prefs.edit().putStringSet("reminders", reminders).apply();
   }

   @Override
   public void setExactAlarmGranted(boolean granted) {
      if (VERSION.SDK_INT >= S) {
         setFlag(permission.SCHEDULE_EXACT_ALARM, granted);
      }
   }

   @Override
   public boolean hasExactAlarmPermission() {
      if (VERSION.SDK_INT >= VERSION_CODES.S) {
         return isSet(permission.SCHEDULE_EXACT_ALARM);
      }
      return false;
   }

   @Override
   public boolean needsExactAlarmPermission() {
      // canScheduleExactAlarms exists only from API 31, and the short-circuit keeps older devices
      // from calling it.
      return Build.VERSION.SDK_INT >= S && !alarmManager.canScheduleExactAlarms();
   }

   @Override
   public void markExactAlarmPermissionGranted() {
      if (VERSION.SDK_INT >= S) {
         grantPermission(permission.SCHEDULE_EXACT_ALARM);
      }
   }

   @Override
   public boolean needsNotificationPermission() {
      // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices never need
      // it.
      return VERSION.SDK_INT >= TIRAMISU &&
            !hasPermission(context, permission.POST_NOTIFICATIONS);
   }

   @Override
   public boolean hasNotificationPermission() {
      if (VERSION.SDK_INT >= VERSION_CODES.TIRAMISU) {
         // initDefaults never seeds this key, so this stays false until
         // markNotificationPermissionGranted runs.
         return isSet(permission.POST_NOTIFICATIONS);
      }
      return false;
   }

   @Override
   public void setNotificationsGranted(boolean granted) {
      if (VERSION.SDK_INT >= VERSION_CODES.TIRAMISU) {
         setFlag(permission.POST_NOTIFICATIONS, granted);
      }
   }

   @Override
   public void markNotificationPermissionGranted() {
      if (VERSION.SDK_INT >= VERSION_CODES.TIRAMISU) {
         grantPermission(permission.POST_NOTIFICATIONS);
      }
   }

   @Override
   public boolean needsBluetoothAdvertisePermission() {
      PackageManager pm = context.getPackageManager();
      // Without Bluetooth LE nothing is needed; below S the Bluetooth runtime permissions do not
      // exist, so this also returns false.
      if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
         return false;
      }
      if (VERSION.SDK_INT >= VERSION_CODES.S) {
         return !hasPermission(context, permission.BLUETOOTH_ADVERTISE);
      }
      return false;
   }

   @Override
   public boolean needsBluetoothConnectPermission() {
      PackageManager pm = context.getPackageManager();
      if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
         return false;
      }
      if (VERSION.SDK_INT >= VERSION_CODES.S) {
         return !hasPermission(context, permission.BLUETOOTH_CONNECT);
      }
      return false;
   }

   @Override
   public boolean needsBluetoothScanPermission() {
      PackageManager pm = context.getPackageManager();
      if (!pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
         return false;
      }
      if (VERSION.SDK_INT >= VERSION_CODES.S) {
         return !hasPermission(context, permission.BLUETOOTH_SCAN);
      }
      return false;
   }

   @Override
   public boolean hasBatteryOptimizationGrant() {
      if (VERSION.SDK_INT >= VERSION_CODES.M) {
         return isSet(permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
      }
      return false;
   }

   @Override
   public boolean isBatteryOptimizationIgnored() {
      return PermissionUtils.isBatteryOptimizationIgnored(context);
   }

   @Override
   public void setBatteryOptimizationIgnored(boolean isIgnored) {
      if (VERSION.SDK_INT >= VERSION_CODES.M) {
         setFlag(permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, isIgnored);
      }
   }

   @Override
   public void markBatteryOptimizationIgnored() {
      if (VERSION.SDK_INT >= VERSION_CODES.M) {
         grantPermission(permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
      }
   }

   @Override
   public boolean isBluetoothEnableRequested() {
      return isSet(BluetoothAdapter.ACTION_REQUEST_ENABLE);
   }

   @Override
   public void setBluetoothEnableRequested(boolean requested) {
      setFlag(BluetoothAdapter.ACTION_REQUEST_ENABLE, requested);
   }

   @Override
   public void markBluetoothEnableRequested() {
      grantPermission(BluetoothAdapter.ACTION_REQUEST_ENABLE);
   }

   @Override
   public boolean isHubIntroduced() {
      return isSet("introduce_hubs");
   }

   @Override
   public void setHubIntroduced(boolean isIntroduced) {
      setFlag("introduce_hubs", isIntroduced);
   }

   @Override
   public void markHubIntroduced() {
      grantPermission("introduce_hubs");
   }

   @Override
   public boolean isZalrevelPirIntroduced() {
      return isSet("introduce_zalrevel_pir");
   }

   @Override
   public void setZalrevelPirIntroduced(boolean isIntroduced) {
      setFlag("introduce_zalrevel_pir", isIntroduced);
   }

   @Override
   public void markZalrevelPirIntroduced() {
      grantPermission("introduce_zalrevel_pir");
   }

   @Override
   public boolean isSeen(String id) {
      // An id never marked reads false.
      return prefs.getBoolean(id, false);
   }

   @Override
   public void markSeen(String id) {
      prefs.edit().putBoolean(id, true).apply();
   }
}
