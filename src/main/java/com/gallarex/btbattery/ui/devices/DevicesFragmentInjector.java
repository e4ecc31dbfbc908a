/*
 * Static setters that store a BatteryLifecycleView into lifecycleView and a
 * DevicesPresenter.Factory into presenterFactory on the given fragment, with no checks.
 */
package com.gallarex.btbattery.ui.devices;

import app.device3.BatteryLifecycleView;
import app.device3.DevicesPresenter;

public abstract class DevicesFragmentInjector {
	public static void injectPresenter(DevicesFragment instance, BatteryLifecycleView object) {
		instance.lifecycleView = object;
	}

	public static void injectNavigator(DevicesFragment instance, DevicesPresenter.Factory object) {
		instance.presenterFactory = object;
	}
}
