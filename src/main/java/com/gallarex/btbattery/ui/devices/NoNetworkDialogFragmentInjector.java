/*
 * Static setter that stores the given DeviceCallbacks into the fragment's realtimeData field, with
 * no null check.
 */
package com.gallarex.btbattery.ui.devices;

import com.gallarex.btbattery.services.realtime_data.DeviceCallbacks;

public abstract class NoNetworkDialogFragmentInjector {
	public static void injectRealtimeData(NoNetworkDialogFragment instance, DeviceCallbacks object) {
		instance.realtimeData = object;
	}
}
