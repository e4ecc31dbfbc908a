/*
 * Turns raw GATT values into Nordic ProfileReadResponse parsers. onDataReceived records the device
 * and value, then process wraps the bytes little-endian and hands them to the subclass's parse. A
 * null value or a false parse result goes to onInvalidDataReceived, which marks the response
 * invalid, so callers check isValid() before reading a result.
 */
package app.zalrevel;

import android.bluetooth.BluetoothDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import no.nordicsemi.android.ble.callback.profile.ProfileReadResponse;
import no.nordicsemi.android.ble.data.Data;

final class BleParserFactory {

	public ShortParser newShortParser() {
		return new ShortParser();
	}

	public BlockParser newBlockParser() {
		return new BlockParser();
	}

	static abstract class BaseParser extends ProfileReadResponse {

		@Override
		public final void onDataReceived(BluetoothDevice aDevice,
				Data aResult) {
			// Runs first so getBluetoothDevice() is already set when onInvalid needs it.
			super.onDataReceived(aDevice, aResult);

			process(aResult);
		}

		public final void process(Data aValue) {
			if (aValue.getValue() == null) {
				onInvalid(aValue);
				return;
			}

			ByteBuffer buffer = ByteBuffer.wrap(aValue.getValue()).order(
					ByteOrder.LITTLE_ENDIAN);
			if (!parse(buffer)) {
				onInvalid(aValue);
			}
		}

		public void onInvalid(Data aValue) {
			super.onInvalidDataReceived(getBluetoothDevice(), aValue);
		}

		protected abstract boolean parse(ByteBuffer buffer);
	}

	static final class ShortParser extends BaseParser {

		private int value;

		@Override
		protected boolean parse(ByteBuffer aBuffer) {
			// Exactly two bytes are accepted, read as a signed little-endian short, so 0x34 0x12
			// gives 4660 and 0xFF 0xFF gives -1.
			if (aBuffer.remaining() != 2) {
				return false;
			}

			value = aBuffer.getShort();

			return true;
		}

		public int getValue() {
			return value;
		}
	}

	static final class BlockParser extends BaseParser {

		/**
		 * Uses ByteBuffer's default big-endian order and is filled exactly once. A second parse on
		 * the same instance would overflow it, so each value needs a new parser, as ZalrevelDevice
		 * does.
		 */
		private final ByteBuffer buffer = ByteBuffer.allocate(20);

		@Override
		protected boolean parse(ByteBuffer aBuffer) {
			if (aBuffer.remaining() != 20) {
				return false;
			}
			buffer.putShort(aBuffer.getShort());
			buffer.putShort(aBuffer.getShort());
			byte mode = aBuffer.get();
			// Either branch writes 0x84, so output offset 4 is always 0x84 whatever was received;
			// offset 6 is forced to 0x00 the same way.
			buffer.put((mode & 0xFF) == 0x84 ? mode : (byte) 0x84);
			buffer.put(aBuffer.get());
			byte extra = aBuffer.get();
			buffer.put((extra & 0xFF) == 0x00 ? extra : 0x00);
			buffer.put(aBuffer.get());
			buffer.put(aBuffer.get());
			buffer.put(aBuffer.get());
			buffer.put(aBuffer.get());
			buffer.put(aBuffer.get());
			buffer.put(aBuffer.get());
			buffer.put(aBuffer.get());
			buffer.put(aBuffer.get());
			buffer.put(aBuffer.get());
			// Shorts and the int are read little-endian but written big-endian, so their bytes
			// come out reversed: input 0x01 0x02 at offsets 0 and 1 becomes 0x02 0x01.
			buffer.putInt(aBuffer.getInt());

			return true;
		}

		public ByteBuffer getBuffer() {
			return buffer;
		}
	}

}
