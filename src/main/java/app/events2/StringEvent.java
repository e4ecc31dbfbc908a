/*
 * Timed event carrying one name string. apply looks up an EventVisitor and, through
 * StringEventConsumer and the static dispatchTo, calls its visitName.
 */
package app.events2;

import app.ble.event.BleEventVisitor;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;

public class StringEvent extends TimedEvent {
    private final String name;

    public StringEvent(DataEntry aDataEntry, long aClientTime, String aName) {
        super(aDataEntry, aClientTime);
        this.name = aName;
    }

    private void acceptVisitor(EventVisitor aVisitor) {
        aVisitor.visitName(this);
    }

    @Override
    public void apply(BleEventVisitor aVisitor) {
        // Runs only when find yields a visitor; otherwise nothing happens.
        aVisitor.find(EventVisitor.class).ifPresent(new StringEventConsumer(this));
    }

    public String getName() {
        return this.name;
    }

    /**
     * Static bridge so that StringEventConsumer, a separate class, can reach the private
     * acceptVisitor.
     */
    public static void dispatchTo(StringEvent target, EventVisitor visitor) {
        target.acceptVisitor(visitor);
    }
}
