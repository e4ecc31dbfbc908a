/*
 * Decodes encrypted voltmeter notifications. Each decoder made by createDecoder shares the
 * factory's Cipher; decodeFrame decrypts a value, keeps the plaintext and lets the subclass parse
 * it big-endian. A missing value, a decryption failure or a rejected frame is handed to the base
 * response's invalid-data handler instead.
 */
package app.voltmeter2;

import android.bluetooth.BluetoothDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.callback.profile.ProfileReadResponse;

final class DecoderFactory {

    private final Cipher cipher;

    public DecoderFactory(final Cipher aIn) {
        cipher = aIn;
    }

    public VoltageFrameDecoder createDecoder() {
        return new VoltageFrameDecoder(cipher);
    }

    static final class VoltageFrameDecoder extends FrameDecoder {

        private int flags;
        private int voltage;
        private int sequence;

        private VoltageFrameDecoder(final Cipher aCipher) {
            super(aCipher);
        }

        @Override
        protected boolean parseFrame(final ByteBuffer aBuf) {
            // Needs a full 16-byte block even though only the first four bytes are read.
            if (aBuf.remaining() < 16) {
                return false;
            }
            // Header byte check.
            if (aBuf.get() != -11) {
                return false;
            }

            int n = aBuf.getShort();
            // The 16-bit word holds voltage in its upper 12 bits and flags in the low 4; e.g.
            // 0x1234 gives 0x123 = 291, times 10 = 2910, and flags 4. The 0xfff mask drops sign
            // extension from the signed short.
            voltage = 10 * ((n >> 4) & 0xfff);
            flags = n & 0xf;
            // Signed byte, so the range is -128 to 127.
            sequence = aBuf.get();

            return true;
        }

        public int getVoltage() {
            return voltage;
        }
    }

    abstract static class FrameDecoder extends ProfileReadResponse {

        private final Cipher cipher;

        private Data lastResult;

        protected FrameDecoder(final Cipher aCipher) {
            cipher = aCipher;
        }

        public final void decodeFrame(final Data aValue) {
            if (aValue.getValue() == null) {
                passThrough(aValue);
                return;
            }
            final boolean decrypted = decrypt(aValue.getValue());
            // Fail if cannot decrypt or parse
            if (!decrypted) {
                passThrough(aValue);
            }
        }

        public void passThrough(final Data aValue) {
            super.onInvalidDataReceived(getBluetoothDevice(), aValue);
        }

        /**
         * Decrypt and parse the value.
         * @return true if successfully parsed
         */
        private boolean decrypt(final byte[] aValue) {
            final byte[] decryptedPayload;
            try {
                decryptedPayload = cipher.doFinal(aValue);
            } catch (GeneralSecurityException e) {
                return false;
            }
            // Kept even when parsing then fails.
            lastResult = new Data(decryptedPayload);

            // Parse the decrypted frame...
            ByteBuffer buf = ByteBuffer.wrap(decryptedPayload).order(ByteOrder.BIG_ENDIAN);
            return parseFrame(buf);
        }

        protected abstract boolean parseFrame(final ByteBuffer aBuf);

        @Override
        public final void onDataReceived(final BluetoothDevice aBtDevice, final Data aValue) {
            super.onDataReceived(aBtDevice, aValue);
            decodeFrame(aValue);
        }
    }
}
