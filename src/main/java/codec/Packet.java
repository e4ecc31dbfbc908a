/*
 * An immutable message made of two bytes and an int value. Its constructor is private, so it can
 * only be created through of. On the wire, second comes before first.
 */
package codec;

import lombok.Getter;

@Getter
public final class Packet {
    private final byte first;
    private final byte second;
    private final int value;

    private Packet(final byte first, final byte second, final int value) {
        this.first = first;
        this.second = second;
        this.value = value;
    }

    public static Packet of(final byte first, final byte second, final int value) {
        return new Packet(first, second, value);
    }
}
