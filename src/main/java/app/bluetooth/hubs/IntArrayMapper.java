/*
 * Function that passes each Integer it receives, with the stored identifiers array, to
 * BleGattServer.allIndexValue and returns that result.
 */
package app.bluetooth.hubs;

import java.util.function.Function;

public final class IntArrayMapper implements Function {
	public final int[] identifiers;

	public IntArrayMapper(int[] arr) {
		identifiers = arr;
	}

	@Override
	public final Object apply(Object v) {
		return BleGattServer.allIndexValue(identifiers, (Integer)v);
	}
}
