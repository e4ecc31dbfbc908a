/*
 * Timed event carrying an EnergyStatistic item. apply looks up an EventVisitor component on the
 * visitor; only when one is present does an ItemEventConsumer call dispatch, which leads through
 * the private acceptVisitor to visitItem.
 */
package app.events;

import app.ble.event.BleEventVisitor;
import app.peldevik.EnergyStatistic;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;

public class ItemEvent extends TimedEvent {
    private final EnergyStatistic item;

    public ItemEvent(DataEntry dataEntry, long timestamp, EnergyStatistic item) {
        super(dataEntry, timestamp);
        this.item = item;
    }

    @Override
    public void apply(BleEventVisitor visitor) {
        visitor.find(EventVisitor.class).ifPresent(new ItemEventConsumer(this));
    }

    private void acceptVisitor(EventVisitor visitor) { visitor.visitItem(this); }

    public EnergyStatistic getItem() { return this.item; }

    /**
     * Static so ItemEventConsumer, a separate class, can reach the private acceptVisitor.
     */
    public static void dispatch(ItemEvent receiver, EventVisitor visitor) {
        receiver.acceptVisitor(visitor);
    }
}
