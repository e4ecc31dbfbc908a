/*
 * Timed event carrying one BoostSessionConfiguration. apply finds an EventVisitor and, through
 * ObjectEventConsumer and dispatchTo, calls its visitPayload.
 */
package app.events2;

import app.ble.event.BleEventVisitor;
import app.boost.BoostSessionConfiguration;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;

public class ObjectEvent extends TimedEvent {
    /**
     * Stored by reference with no null check, so getPayload returns the same object that was
     * passed in.
     */
    private final BoostSessionConfiguration payload;

    public ObjectEvent(DataEntry aDataEntry, long aClientTime, BoostSessionConfiguration aPayload) {
        super(aDataEntry, aClientTime);
        this.payload = aPayload;
    }

    private void acceptVisitor(EventVisitor aVisitor) {
        aVisitor.visitPayload(this);
    }

    @Override
    public void apply(BleEventVisitor aVisitor) {
        // Runs only when find yields a visitor; otherwise the event is dropped without
        // error.
        aVisitor.find(EventVisitor.class).ifPresent(new ObjectEventConsumer(this));
    }

    public BoostSessionConfiguration getPayload() {
        return this.payload;
    }

    /**
     * Static bridge for ObjectEventConsumer, which cannot call the private acceptVisitor itself.
     */
    public static void dispatchTo(ObjectEvent target, EventVisitor visitor) {
        target.acceptVisitor(visitor);
    }
}
