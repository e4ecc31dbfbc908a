package app.protocol;

/**
 * Bit positions of a Boost controller's failure mask that name a failure (FaultCode lists them in
 * this order); bits 12 and 13 are unused.
 */
public final class SlotCodes {
    public static final int[] codes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 14, 15};

    private SlotCodes() {
    }
}
