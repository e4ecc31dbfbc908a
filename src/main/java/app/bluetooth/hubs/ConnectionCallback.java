/*
 * Handles decoded messages for one connected device. An acknowledgement triggers a hub id request.
 * An integer value dispatches the device table and then schedules a sync on the main scheduler. A
 * boolean flag is forwarded as a subscription flag, and text and named entries are ignored.
 */
package app.bluetooth.hubs;

import android.bluetooth.BluetoothDevice;

import frame.codec.BooleanPayload;
import frame.codec.IntPayload;
import frame.codec.MessageHandler;
import frame.codec.NamedBytePayload;
import frame.codec.TextPayload;

class ConnectionCallback implements MessageHandler {

	final BleGattServer server;
	final BluetoothDevice device;

	ConnectionCallback(BleGattServer s, BluetoothDevice d) {
		server = s;
		device = d;
	}

	private void handleConnectionResult(BleGattServer.ClientConnection cn) {
		BleGattServer.dispatchSyncAll(server, cn);
	}

	@Override
	public void onAck() {
		// The client is looked up again on each message, and the cast throws ClassCastException if
		// clientFor returns any other type.
		BleGattServer.ClientConnection cn = (BleGattServer.ClientConnection)server.clientFor(device);
		BleGattServer.requestHubId(server, cn);
	}

	@Override
	public void onValue(IntPayload x) {
		BleGattServer.ClientConnection cn = (BleGattServer.ClientConnection)server.clientFor(device);
		BleGattServer.dispatchDeviceTable(server, cn, x.getValue());
		ConnectionCallback my = ConnectionCallback.this;
		// dispatchSyncAll runs later on the main scheduler, after the table dispatch above has
		// already returned.
		BleGattServer.getMainScheduler(server).scheduleDirect(( ) -> my.handleConnectionResult(cn));
	}

	@Override
	public void onFlag(BooleanPayload x) {
		BleGattServer.dispatchSubscriptionFlag(server, device, x);
	}

	@Override
	public void onText(TextPayload x) {
	}

	@Override
	public void onNamedEntry(NamedBytePayload x) {
	}
}
