package com.gallarex.btbattery.ui.discovery;

import com.gallarex.btbattery.services.realtime_data.DeviceSyncService;

import discovery.Counter;

import app.bluetooth.hubs.HubScanner;

import oc.z_2;

import rd.a_2;

/**
 * Writes the fragment's protected fields directly from the same package. These must run before M2,
 * which passes them into the presenter and view model.
 */
public abstract class DeviceDiscoveryFragmentInjector {
  public static void setRefCounter(DeviceDiscoveryFragment instance, Counter refCounter) {
    instance.refCounter = refCounter;
  }

  public static void setDeviceSource(DeviceDiscoveryFragment instance, a_2 deviceSource) {
    instance.deviceSource = deviceSource;
  }

  public static void setBondManager(DeviceDiscoveryFragment instance, a_2 bondManager) {
    instance.bondManager = bondManager;
  }

  public static void setPreferences(DeviceDiscoveryFragment instance, HubScanner preferences) {
    instance.preferences = preferences;
  }

  public static void setDataStore(DeviceDiscoveryFragment instance, z_2 dataStore) {
    instance.dataStore = dataStore;
  }

  public static void setRealtimeDataService(DeviceDiscoveryFragment instance,
      DeviceSyncService realtimeDataService) {
    instance.realtimeDataService = realtimeDataService;
  }

  public static void setViewHolder(DeviceDiscoveryFragment instance, a_2 viewHolder) {
    instance.viewHolder = viewHolder;
  }
}
