/*
 * Timed event carrying a second long, timestamp2, beside the timestamp passed to TimedEvent. apply
 * finds an EventVisitor component on the visitor and, if present, a LongEventConsumer routes it
 * through dispatch to visitTimestamp.
 */
package app.events;

import app.ble.event.BleEventVisitor;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;

public class TimestampEvent extends TimedEvent {
    private final long timestamp2;

    public TimestampEvent(DataEntry dataEntry, long timestamp, long timestamp2) {
        super(dataEntry, timestamp);
        this.timestamp2 = timestamp2;
    }

    @Override
    public void apply(BleEventVisitor visitor) {
        visitor.find(EventVisitor.class).ifPresent(new LongEventConsumer(this));
    }

    private void acceptVisitor(EventVisitor visitor) {
        visitor.visitTimestamp(this);
    }

    public long getTimestamp2() {
        return this.timestamp2;
    }

    /**
     * Static bridge from LongEventConsumer to the private acceptVisitor.
     */
    public static void dispatch(TimestampEvent receiver, EventVisitor visitor) {
        receiver.acceptVisitor(visitor);
    }
}
