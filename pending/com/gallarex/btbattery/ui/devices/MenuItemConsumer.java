/*
 * Bundles a selection callback and a menu so that code taking an IntConsumer can route each int
 * index into the static acceptMenuItem.
 */
package com.gallarex.btbattery.ui.devices;

import android.view.Menu;


import java.util.function.IntConsumer;

/**
 * IntConsumer that passes each index, with the captured callback and menu, to
 * SelectionActionModeCallback.acceptMenuItem.
 */
public final class MenuItemConsumer implements IntConsumer {
	/**
	 * Final, so every accept call passes this same callback and menu.
	 */
	public final DevicesFragment.SelectionActionModeCallback callback;
	public final Menu menu;

	public MenuItemConsumer(DevicesFragment.SelectionActionModeCallback callback, Menu menu) {
		this.callback = callback;
		this.menu = menu;
	}

	@Override
	public final void accept(int index) {
		DevicesFragment.SelectionActionModeCallback.acceptMenuItem(this.callback, this.menu, index);
	}

	/**
	 * The returned consumer runs this accept, then the given consumer, with the same index.
	 */
	public IntConsumer andThen(IntConsumer consumer) {
		return IntConsumer.super.andThen(consumer);
	}
}
