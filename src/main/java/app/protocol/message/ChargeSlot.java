package app.protocol.message;

/**
 * One slot of a charge schedule: the number of a bit that is set in the schedule's flags.
 */
public final class ChargeSlot {

    private final int index;

    ChargeSlot(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
