/*
 * Timed event carrying one int size. apply looks up an EventVisitor and, through
 * IntValueEventConsumer and the static dispatchTo, calls its visitSize.
 */
package app.events2;

import app.ble.event.BleEventVisitor;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;

public class IntValueEvent extends TimedEvent {
    private final int size;

    public IntValueEvent(DataEntry aDataEntry, long aClientTime, int aSize) {
        super(aDataEntry, aClientTime);
        this.size = aSize;
    }

    private void acceptVisitor(EventVisitor aVisitor) {
        aVisitor.visitSize(this);
    }

    @Override
    public void apply(BleEventVisitor aVisitor) {
        // Runs only when find yields a visitor; otherwise nothing happens.
        aVisitor.find(EventVisitor.class).ifPresent(new IntValueEventConsumer(this));
    }

    public int getSize() {
        return this.size;
    }

    /**
     * Static bridge so that IntValueEventConsumer, a separate class, can reach the private
     * acceptVisitor.
     */
    public static void dispatchTo(IntValueEvent target, EventVisitor visitor) {
        target.acceptVisitor(visitor);
    }
}
