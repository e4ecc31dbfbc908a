package app.protocol;

/**
 * The bytes that follow the device address in a Boost controller's reply: the function code and,
 * for writes, the echoed register and count.
 */
final class Commands {

    private Commands() {
    }

    static byte[] build(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
}
