/*
 * Timed event carrying one int value. apply looks up an EventVisitor and, through IntEventConsumer
 * and the static dispatchTo, calls its visitValue.
 */
package app.events2;

import app.ble.event.BleEventVisitor;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;

public class IntEvent extends TimedEvent {
    private final int value;

    public IntEvent(DataEntry aDataEntry, long aClientTime, int aValue) {
        super(aDataEntry, aClientTime);
        this.value = aValue;
    }

    private void acceptVisitor(EventVisitor aVisitor) {
        aVisitor.visitValue(this);
    }

    @Override
    public void apply(BleEventVisitor aVisitor) {
        // Runs only when find yields a visitor; otherwise nothing happens.
        aVisitor.find(EventVisitor.class).ifPresent(new IntEventConsumer(this));
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Static bridge so that IntEventConsumer, a separate class, can reach the private
     * acceptVisitor.
     */
    public static void dispatchTo(IntEvent target, EventVisitor visitor) {
        target.acceptVisitor(visitor);
    }
}
