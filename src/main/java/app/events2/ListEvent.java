/*
 * Timed event carrying a count and a list of items. apply finds an EventVisitor and, through
 * ListEventConsumer and dispatchTo, calls its visitItems.
 */
package app.events2;

import app.ble.event.BleEventVisitor;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;

import java.util.List;

public class ListEvent extends TimedEvent {
    /**
     * Stored as given; nothing checks the count against items.size().
     */
    private final int count;
    /**
     * The list reference is kept as passed, so later changes the caller makes to it show through
     * getItems.
     */
    private final List items;

    public ListEvent(DataEntry aDataEntry, long aClientTime, int aCount, List aItems) {
        super(aDataEntry, aClientTime);
        this.count = aCount;
        this.items = aItems;
    }

    private void acceptVisitor(EventVisitor aVisitor) {
        aVisitor.visitItems(this);
    }

    @Override
    public void apply(BleEventVisitor aVisitor) {
        // Runs only when find yields a visitor.
        aVisitor.find(EventVisitor.class).ifPresent(new ListEventConsumer(this));
    }

    public List getItems() {
        return this.items;
    }

    public int getCount() {
        return this.count;
    }

    public static void dispatchTo(ListEvent target, EventVisitor visitor) {
        target.acceptVisitor(visitor);
    }
}
