/*
 * Event with nothing beyond the origin and timestamp inherited from TimedEvent. It is dispatched
 * to visitTimestamp, where LoggingEventVisitor prints that timestamp.
 */
package app.ble.event;

import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;
import lombok.NonNull;

public class TimestampEvent extends TimedEvent {

    public TimestampEvent(
            @NonNull DataEntry aOrigin,
            long aTimestamp) {
        super(aOrigin, aTimestamp);
    }

    @Override
    public void apply(BleEventVisitor aVisitor) {
        aVisitor.visitTimestamp(this);
    }
}
