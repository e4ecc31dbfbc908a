/*
 * Sends each accepted object to DeviceListAdapter.handleClick with the held adapter. The object is
 * cast to DeviceViewHolder, so any other type throws ClassCastException. andThen only defers to
 * the default.
 */
package com.gallarex.btbattery.ui.devices;


import java.util.function.Consumer;

public final class DeviceStateConsumer implements Consumer {
	public final DeviceListAdapter adapter;

	public DeviceStateConsumer(DeviceListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void accept(Object holder) {
		DeviceListAdapter.handleClick(this.adapter, (DeviceListAdapter.DeviceViewHolder)holder);
	}

	public Consumer andThen(Consumer consumer) {
		return Consumer.super.andThen(consumer);
	}
}
