/*
 * Adapts the held SelectionActionModeCallback into a Function. apply casts its argument to
 * MenuItem and returns whatever mapMenuItem gives for that callback and item, so a non-MenuItem
 * argument throws ClassCastException. andThen and compose only defer to the defaults.
 */
package com.gallarex.btbattery.ui.devices;

import android.view.MenuItem;


import java.util.function.Function;

public final class MenuItemSelectFunction implements Function {
	public final DevicesFragment.SelectionActionModeCallback callback;

	public MenuItemSelectFunction(DevicesFragment.SelectionActionModeCallback callback) {
		this.callback = callback;
	}

	public Function andThen(Function function) {
		return Function.super.andThen(function);
	}

	@Override
	public final Object apply(Object item) {
		return DevicesFragment.SelectionActionModeCallback.mapMenuItem(this.callback, (MenuItem)item);
	}

	public Function compose(Function function) {
		return Function.super.compose(function);
	}
}
