/*
 * Maps each byte array to the result of BleGattServer.encodeCommand, which receives the captured
 * server and the single command byte given at construction. Every payload in a stream is therefore
 * encoded with the same command.
 */
package app.bluetooth.hubs;

import java.util.function.Function;

// Lambda class: maps each payload through BleGattServer.encodeCommand
public final /* synthetic */ class PayloadWriteFunction implements Function {

    public final /* synthetic */ byte command;
    public final /* synthetic */ BleGattServer hubGatt;

    public /* synthetic */ PayloadWriteFunction(final BleGattServer hubGatt, final byte command) {
        this.hubGatt = hubGatt;
        this.command = command;
    }

    @Override
    public final Object apply(final Object o) {
        return BleGattServer.encodeCommand(this.hubGatt, this.command, (byte[])o);
    }
}
