/*
 * Adapts BleGattServer.sendVoltmeterStatus to a Consumer of VoltmeterDevice. The server and client
 * connection are bound once, and each accepted voltmeter is passed along with them.
 */
package app.bluetooth.hubs;

import java.util.function.Consumer;

import app.voltmeter3.VoltmeterDevice;

public final class ResponseCallback implements Consumer<VoltmeterDevice> {
    public final BleGattServer owner;
    public final BleGattServer.ClientConnection callback;

    public ResponseCallback(BleGattServer owner, BleGattServer.ClientConnection callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void accept(VoltmeterDevice voltmeter) {
        BleGattServer.sendVoltmeterStatus(owner, callback, voltmeter);
    }

}
