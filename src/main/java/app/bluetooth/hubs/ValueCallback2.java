/*
 * Receives acknowledgement and flag results for one device's characteristic and routes them to the
 * server. An acknowledgement is handled later on the main scheduler through dispatchRefresh, with
 * the acknowledged byte and the stored sub-status. A flag goes to the device through a battery
 * visitor, whose callback reaches dispatchPeldevikToggle.
 */
package app.bluetooth.hubs;

import android.bluetooth.BluetoothGattCharacteristic;

import app.braromex.PeldevikController;
import app.protocol.message.AckDecoder;

import device.DefaultDeviceVisitor;
import device.Device;

/**
 * Same layout as CharacteristicCallback, but flag messages reach handlePeldevikStatusUpdate through
 * batteryVisitor and a PeldevikController.
 */
class ValueCallback2 implements AckDecoder.FlagListener {

	final BleGattServer server;
	final Device device;
	final BleGattServer.ClientConnection client;
	final BluetoothGattCharacteristic characteristic;
	final byte subStatus;

	ValueCallback2(BleGattServer s, Device d, BleGattServer.ClientConnection cn, BluetoothGattCharacteristic c, byte b) {
		server = s;
		device = d;
		client = cn;
		characteristic = c; // 蓝牙设备特征码
		subStatus = b;
	}

	/**
	 * A static entry point, so the visitor lambda can reach the private applyValue on a given
	 * instance.
	 */
	public static void forward(ValueCallback2 vc, BleGattServer.ClientConnection cn, BluetoothGattCharacteristic c, byte b1, byte b2, boolean flag,
							   PeldevikController mc) {
		vc.applyValue(cn, c, b1, b2, flag, mc);
	}

	private void applyValue(BleGattServer.ClientConnection cn, BluetoothGattCharacteristic c, byte b1, byte b2, boolean flag, PeldevikController mc) {
		// The controller comes before the flag in dispatchPeldevikToggle's argument order.
		BleGattServer.dispatchPeldevikToggle(server, cn, c, b1, b2, mc, flag);
	}

	private void handleResult(BleGattServer.ClientConnection cn, BluetoothGattCharacteristic c, byte b1, byte b2, Device d) {
		BleGattServer.dispatchRefresh(server, cn, c, b1, b2, d);
	}

	@Override
	public void onAck(byte b) {
		ValueCallback2 my = this;
		// Client, characteristic, sub-status and device are read from fields, so the scheduled
		// call uses the values stored at construction.
		BleGattServer.getMainScheduler(server).scheduleDirect(( ) -> my.handleResult(client, characteristic, b, subStatus, device));
	}

	@Override
	public void onFlag(byte status, boolean flag) {
		// status is passed as b1 and subStatus as b2. The visitor's argument is cast to
		// PeldevikController.
		device.accept(DefaultDeviceVisitor.batteryVisitor(( mc ) -> ValueCallback2.forward(ValueCallback2.this, client,
				characteristic, status, subStatus, flag, (PeldevikController) mc)));
	}
}
