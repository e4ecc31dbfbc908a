/*
 * Adapts a Menu into an IntPredicate: each tested int is passed, with the held menu, to
 * SelectionActionModeCallback.testMenuItem, and that answer is the result. The and, negate and or
 * overrides just defer to the interface defaults.
 */
package com.gallarex.btbattery.ui.devices;

import android.view.Menu;


import java.util.function.IntPredicate;

public final class MenuItemPredicate implements IntPredicate {
	public final Menu menu;

	public MenuItemPredicate(Menu menu) {
		this.menu = menu;
	}

	@Override
	public final boolean test(int index) {
		return DevicesFragment.SelectionActionModeCallback.testMenuItem(this.menu, index);
	}

	public IntPredicate and(IntPredicate predicate) {
		return IntPredicate.super.and(predicate);
	}

	public IntPredicate negate() {
		return IntPredicate.super.negate();
	}

	public IntPredicate or(IntPredicate predicate) {
		return IntPredicate.super.or(predicate);
	}
}
