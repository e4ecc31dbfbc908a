/*
 * Timed event carrying a current in milliamps, dispatched to visitCurrent. The value is not
 * checked, so negative readings pass through unchanged.
 */
package app.ble.event;

import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;
import lombok.NonNull;

public class CurrentEvent extends TimedEvent {

    private final int milliamps;

    public CurrentEvent(
            @NonNull DataEntry aOrigin,
            long aTimestamp,
            int aMilliamps) {
        super(aOrigin, aTimestamp);
        milliamps = aMilliamps;
    }

    @Override
    public void apply(BleEventVisitor aVisitor) {
        aVisitor.visitCurrent(this);
    }

    public int getMilliamps() {
        return milliamps;
    }
}
