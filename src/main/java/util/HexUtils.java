package util;

import com.google.common.io.BaseEncoding;

/**
 * Bytes as hex text for log lines.
 */
public final class HexUtils {

    private HexUtils() {
    }

    /**
     * Two upper-case digits a byte, e.g. {0x0a, (byte) 0xff} gives "0AFF"; null gives "null".
     */
    public static String toHex(byte[] bytes) {
        return bytes == null ? "null" : BaseEncoding.base16().encode(bytes);
    }
}
