/*
 * Timed event carrying a minute count, dispatched to visitAtte; LoggingEventVisitor prints it as
 * "ATTE: n min".
 */
package app.ble.event;

import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;
import lombok.NonNull;

public class AtteEvent extends TimedEvent {

    private final int minutes;

    /**
     * Minutes are not range-checked, so a negative value is stored as given; Lombok throws
     * NullPointerException on a null origin.
     */
    public AtteEvent(
            @NonNull DataEntry aOrigin,
            long aTimestamp,
            int aMinutes) {
        super(aOrigin, aTimestamp);

        minutes = aMinutes;
    }

    @Override
    public void apply(BleEventVisitor aVisitor) {
        aVisitor.visitAtte(this);
    }

    public int getMinutes() {
        return minutes;
    }
}
