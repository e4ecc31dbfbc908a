/*
 * Timed event carrying an int count. apply looks up an EventVisitor component on the given
 * visitor; if one exists, a CountEventConsumer routes it through dispatch to visitCount, and
 * otherwise nothing happens.
 */
package app.events;

import app.ble.event.BleEventVisitor;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;

public class CountEvent extends TimedEvent {
    private final int count;

    public CountEvent(DataEntry dataEntry, long timestamp, int count) {
        super(dataEntry, timestamp);
        this.count = count;
    }

    @Override
    public void apply(BleEventVisitor visitor) {
        visitor.find(EventVisitor.class).ifPresent(new CountEventConsumer(this));
    }

    private void acceptVisitor(EventVisitor visitor) { visitor.visitCount(this); }

    public int getCount() {
        return this.count;
    }

    /**
     * Static so the separate consumer class can trigger the private acceptVisitor.
     */
    public static void dispatch(CountEvent receiver, EventVisitor visitor) {
        receiver.acceptVisitor(visitor);
    }
}
