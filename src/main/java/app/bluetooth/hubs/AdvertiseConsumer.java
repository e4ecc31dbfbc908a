/*
 * Consumer that passes each HubRemoteId it receives, with the stored advertise data builder, to
 * BleGattServer.addHubIdData.
 */
package app.bluetooth.hubs;

import android.bluetooth.le.AdvertiseData;

import app.hub.HubRemoteId;

import java.util.function.Consumer;

public final class AdvertiseConsumer implements Consumer {
	public final AdvertiseData.Builder builder;

	public AdvertiseConsumer(AdvertiseData.Builder b) {
		builder = b;
	}

	@Override
	public final void accept(Object v) {
		BleGattServer.addHubIdData(builder, (HubRemoteId)v);
	}
}
