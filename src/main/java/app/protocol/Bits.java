package app.protocol;

/**
 * The failure mask's bit positions as PacketFactory names them.
 */
final class Bits {
    static final int[] POSITIONS = SlotCodes.codes;

    private Bits() {
    }
}
