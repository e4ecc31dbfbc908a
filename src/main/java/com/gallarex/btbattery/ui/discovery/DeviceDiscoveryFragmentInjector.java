/*
 * Static setters, one per injected field of DeviceDiscoveryFragment, each assigning its argument
 * to the matching protected field with no checks.
 */
package com.gallarex.btbattery.ui.discovery;

import com.gallarex.btbattery.services.realtime_data.DeviceSyncService;

import discovery.Counter;

import app.bluetooth.hubs.HubScanner;

import io.reactivex.Scheduler;

import javax.inject.Provider;

/**
 * Writes the fragment's protected fields directly from the same package. These must run before onCreate,
 * which passes them into the presenter and view model.
 */
public abstract class DeviceDiscoveryFragmentInjector {
  /**
   * The counter ends up in the view model factory and is incremented once for each view model
   * created.
   */
  public static void setRefCounter(DeviceDiscoveryFragment instance, Counter refCounter) {
    instance.refCounter = refCounter;
  }

  public static void setDeviceSource(DeviceDiscoveryFragment instance, Provider deviceSource) {
    instance.deviceSource = deviceSource;
  }

  public static void setBondManager(DeviceDiscoveryFragment instance, Provider bondManager) {
    instance.bondManager = bondManager;
  }

  /**
   * The fragment later gives this object the found hub address in onCreate.
   */
  public static void setPreferences(DeviceDiscoveryFragment instance, HubScanner preferences) {
    instance.preferences = preferences;
  }

  public static void setDataStore(DeviceDiscoveryFragment instance, Scheduler dataStore) {
    instance.dataStore = dataStore;
  }

  public static void setRealtimeDataService(DeviceDiscoveryFragment instance,
      DeviceSyncService realtimeDataService) {
    instance.realtimeDataService = realtimeDataService;
  }

  /**
   * Only stored on the fragment.
   */
  public static void setViewHolder(DeviceDiscoveryFragment instance, Provider viewHolder) {
    instance.viewHolder = viewHolder;
  }
}
