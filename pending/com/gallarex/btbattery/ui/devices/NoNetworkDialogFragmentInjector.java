package com.gallarex.btbattery.ui.devices;

import com.gallarex.btbattery.services.realtime_data.AssociationTracker;

/**
 * Injection setter that stores the given AssociationTracker in
 * NoNetworkDialogFragment.realtimeData.
 */
public abstract class NoNetworkDialogFragmentInjector {
	public static void injectRealtimeData(NoNetworkDialogFragment instance, AssociationTracker object) {
		instance.realtimeData = object;
	}
}
