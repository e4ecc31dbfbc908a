/*
 * Timed event carrying one boolean flag. apply asks the visitor for an EventVisitor component and,
 * only when one is found, a BooleanEventConsumer calls dispatch, which runs the private
 * acceptVisitor and so visitFlag.
 */
package app.events;

import app.ble.event.BleEventVisitor;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;

public class BooleanEvent extends TimedEvent {
    private final boolean flag;

    public BooleanEvent(DataEntry dataEntry, long timestamp, boolean flag) {
        super(dataEntry, timestamp);
        this.flag = flag;
    }

    @Override
    public void apply(BleEventVisitor visitor) {
        visitor.find(EventVisitor.class).ifPresent(new BooleanEventConsumer(this));
    }

    private void acceptVisitor(EventVisitor visitor) { visitor.visitFlag(this); }

    public boolean getFlag() {
        return this.flag;
    }

    /**
     * Public static entry that lets the consumer class reach the private acceptVisitor.
     */
    public static void dispatch(BooleanEvent receiver, EventVisitor visitor) {
        receiver.acceptVisitor(visitor);
    }
}
