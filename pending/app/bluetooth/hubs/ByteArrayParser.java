/*
 * Adapts BleGattServer.encodePacket to a Function over byte arrays. The server and the first and
 * last handles are fixed at construction, so each apply call supplies only the raw payload.
 */
package app.bluetooth.hubs;

import java.util.function.Function;

public final class ByteArrayParser implements Function<byte[],byte[]> {

    public final BleGattServer owner;
    public final byte firstHandle, lastHandle;

    public ByteArrayParser(BleGattServer owner, byte firstHandle, byte lastHandle) {
        this.owner = owner;
        this.firstHandle = firstHandle;
        this.lastHandle = lastHandle;
    }

    @Override
    public final byte[] apply(byte[] rawData) {
        return BleGattServer.encodePacket(owner, firstHandle, lastHandle, rawData);
    }

}
