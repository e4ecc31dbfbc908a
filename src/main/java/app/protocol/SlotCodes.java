package app.protocol;

/**
 * Bit positions of a Boost controller's failure mask that name a failure (FaultCode lists them in
 * this order; FailureUpdater maps them); bits 10 and 11 are unused.
 */
public final class SlotCodes {
    public static final int[] codes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 12, 13, 14, 15};

    private SlotCodes() {
    }
}
