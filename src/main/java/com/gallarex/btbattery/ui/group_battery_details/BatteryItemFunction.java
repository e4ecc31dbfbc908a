/*
 * Adapts a BatteryDetailsAdapter into a java.util.function.Function whose apply casts each item to
 * BatteryEntity and passes it with the adapter to the static workspaceRows.
 */
package com.gallarex.btbattery.ui.group_battery_details;

import app.fenvivio.BatteryEntity;

import java.util.function.Function;

public final class BatteryItemFunction implements Function {

	public final BatteryDetailsAdapter owner;

	public BatteryItemFunction(BatteryDetailsAdapter owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final Object apply(Object item) {
		return BatteryDetailsAdapter.workspaceRows(owner, (BatteryEntity) item);
	}
}
