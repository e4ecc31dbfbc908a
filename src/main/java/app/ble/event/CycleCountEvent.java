/*
 * Timed event carrying a cycle count, dispatched to visitCycleCount.
 */
package app.ble.event;

import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;
import lombok.NonNull;
import util.Preconditions;

public class CycleCountEvent extends TimedEvent {

    private final int cycles;

    public CycleCountEvent(
            @NonNull DataEntry aOrigin,
            long aTimestamp,
            int aCycles) {
        super(aOrigin, aTimestamp);

        // Zero cycles is accepted, while any negative count fails this check.
        Preconditions.checkArgument(aCycles >= 0);
        cycles = aCycles;
    }

    @Override
    public void apply(BleEventVisitor aVisitor) {
        aVisitor.visitCycleCount(this);
    }

    public int getCycles() {
        return cycles;
    }
}
