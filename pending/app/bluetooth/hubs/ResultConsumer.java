/*
 * Adapts a Consumer callback that receives a BleGattServer.ClientConnection. It passes that
 * connection, together with the stored server, request data and device, to
 * BleGattServer.sendAdapterStatus.
 */
package app.bluetooth.hubs;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.data.Data;

import java.util.function.Consumer;

public final class ResultConsumer implements Consumer {
	public final BleGattServer service;
	public final Data request;
	public final BluetoothDevice device;

	public ResultConsumer(BleGattServer svr, Data v, BluetoothDevice d) {
		service = svr;
		request = v;
		device = d;
	}

	@Override
	public final void accept(Object v) {
		BleGattServer.sendAdapterStatus(service, request, device, (BleGattServer.ClientConnection)v);
	}
}
