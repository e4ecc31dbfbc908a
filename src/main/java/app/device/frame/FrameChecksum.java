package app.device.frame;

import java.util.zip.Checksum;

/**
 * The CRC-16 of the battery frames (Modbus: polynomial 0xA001 reflected, start 0xFFFF). The
 * frames carry it low byte first.
 */
public final class FrameChecksum implements Checksum {

    private int crc = 0xFFFF;

    @Override
    public void update(int b) {
        crc ^= b & 0xFF;
        for (int i = 0; i < 8; i++) {
            crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
        }
    }

    @Override
    public void update(byte[] b, int off, int len) {
        for (int i = off; i < off + len; i++) {
            update(b[i]);
        }
    }

    @Override
    public long getValue() {
        return crc;
    }

    @Override
    public void reset() {
        crc = 0xFFFF;
    }
}
