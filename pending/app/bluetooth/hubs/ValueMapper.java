/*
 * Maps Integer-keyed PhysicalDevice maps to a byte array through
 * BleGattServer.voltageTableBytesFor. The server and an int key array are fixed at construction.
 */
package app.bluetooth.hubs;

import device.PhysicalDevice;

import java.util.Map;
import java.util.function.Function;

public final class ValueMapper implements Function<Map<Integer,PhysicalDevice>,byte[]> {

    public final BleGattServer owner;
    public final int[] keys;

    public ValueMapper(BleGattServer owner, int[] keys) {
        this.owner = owner;
        this.keys = keys;
    }

    @Override
    public final byte[] apply(Map<Integer, PhysicalDevice> devicesByVoltage) {
        return BleGattServer.voltageTableBytesFor(owner, keys, devicesByVoltage);
    }

}
