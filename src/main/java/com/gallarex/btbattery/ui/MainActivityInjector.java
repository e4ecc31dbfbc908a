/*
 * Writes a Session into MainActivity.connectionState, the activity's injected presenter field.
 */
package com.gallarex.btbattery.ui;

import app.device.attributes.Session;

public abstract class MainActivityInjector {
	public static void injectPresenter(MainActivity activity, Session presenter) {
		activity.connectionState = presenter;
	}

}
