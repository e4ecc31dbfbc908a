/*
 * Answers a client's write to a switcher characteristic once the level decoder reports back. An
 * acknowledgement is passed to BleGattServer as a refresh, run on the server's main scheduler. A
 * level flag makes the device's hub visitor hand over its SwitcherController, whose list is
 * searched for the switcher with the reported index. That switcher is sent on as a toggle, or an
 * error goes out when none matches. The constructor fixes the server, device, client connection,
 * characteristic and sub-status byte that every dispatch reuses.
 */
package app.bluetooth.hubs;

import android.bluetooth.BluetoothGattCharacteristic;

import app.devices5.Switcher;
import app.devices5.SwitcherController;
import app.protocol.message.AckDecoder;

import device.DefaultDeviceVisitor;
import device.Device;

import java.util.Optional;

class SwitcherWriteCallback implements AckDecoder.LevelListener {

	final BleGattServer server;
	final Device device;
	final BleGattServer.ClientConnection client;
	final BluetoothGattCharacteristic characteristic;
	/**
	 * Sent as the second status byte of both the refresh and the toggle dispatch.
	 */
	final byte subStatus;

	SwitcherWriteCallback(BleGattServer s, Device d, BleGattServer.ClientConnection cn, BluetoothGattCharacteristic c, byte b) {
		server = s;
		device = d;
		client = cn;
		characteristic = c;
		subStatus = b;
	}

	public static void forward(SwitcherWriteCallback cc, int index, BleGattServer.ClientConnection cn, BluetoothGattCharacteristic c, byte b1, byte b2,
							   boolean flag, SwitcherController schedule) {
		cc.handleMatch(index, cn, c, b1, b2, flag, schedule);
	}

	private static boolean matchesHandle(int schedule, Switcher sw) {
		return sw.getSwitcherIndex() == schedule;
	}

	private void handleMatch(int index, BleGattServer.ClientConnection cn, BluetoothGattCharacteristic c, byte b1, byte b2, boolean flag,
							 SwitcherController schedule) {
		// The first switcher with an equal index wins, so later duplicates are never reached; an
		// empty list takes the error branch.
		Optional match = schedule.getSwitcherList().stream()
			.filter(sw -> matchesHandle(index, (Switcher) sw))
			.findFirst();
		if (match.isEmpty()) {
			BleGattServer.dispatchError(server, cn, c, b1);
		} else {
			Switcher sw = (Switcher) match.get();
			BleGattServer.dispatchSwitcherToggle(server, cn, c, b1, b2, sw, flag);
		}
	}

	private void handleResult(BleGattServer.ClientConnection cn, BluetoothGattCharacteristic ch, byte command, byte subStatusByte, Device dd) {
		BleGattServer.dispatchRefresh(server, cn, ch, command, subStatusByte, dd);
	}

	@Override
	public void onAck(byte b1) {
		SwitcherWriteCallback my = this;
		// handleResult runs on the server's main scheduler, not on the decoder's calling thread;
		// onLevelFlag below dispatches directly.
		BleGattServer.getMainScheduler(server).scheduleDirect(( ) -> my.handleResult(client, characteristic, b1, subStatus, device));
	}
	@Override
	public void onLevelFlag(byte b1, int index, boolean flag) {
		device.accept(DefaultDeviceVisitor.hubVisitor(( cc ) -> SwitcherWriteCallback.forward(SwitcherWriteCallback.this, index, client, characteristic,
				b1, subStatus, flag, (SwitcherController) cc)));
	}
}
