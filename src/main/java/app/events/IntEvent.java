/*
 * Timed event carrying a single int value. apply finds an EventVisitor component on the visitor
 * and, if present, an IntEventConsumer passes it through dispatch to the private acceptVisitor,
 * which calls visitInt.
 */
package app.events;

import app.ble.event.BleEventVisitor;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;

public class IntEvent extends TimedEvent {
    private final int value;

    public IntEvent(DataEntry dataEntry, long timestamp, int value) {
        super(dataEntry, timestamp);
        this.value = value;
    }

    @Override
    public void apply(BleEventVisitor visitor) {
        visitor.find(EventVisitor.class).ifPresent(new IntEventConsumer(this));
    }

    private void acceptVisitor(EventVisitor visitor) {
        visitor.visitInt(this);
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Static bridge from the consumer class to the private acceptVisitor.
     */
    public static void dispatch(IntEvent receiver, EventVisitor visitor) {
        receiver.acceptVisitor(visitor);
    }
}
