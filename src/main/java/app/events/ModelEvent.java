/*
 * Final timed event carrying an ElectricValues model together with an int count. apply asks the
 * visitor for an EventVisitor component; if one is found, a ModelEventConsumer hands it to
 * dispatch, which calls the private acceptVisitor and so visitModel. Without that component the
 * event is ignored.
 */
package app.events;

import app.ble.event.BleEventVisitor;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;
import app.reflect.ElectricValues;

public final class ModelEvent extends TimedEvent {
    private final ElectricValues model;
    private final int count;

    public ModelEvent(DataEntry dataEntry, long timestamp, ElectricValues model, int count) {
        super(dataEntry, timestamp);
        this.model = model;
        this.count = count;
    }

    @Override
    public void apply(BleEventVisitor visitor) {
        visitor.find(EventVisitor.class).ifPresent(new ModelEventConsumer(this));
    }

    private void acceptVisitor(EventVisitor visitor) {
        visitor.visitModel(this);
    }

    public ElectricValues getModel() {
        return this.model;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Static so the consumer class can reach the private acceptVisitor.
     */
    public static void dispatch(ModelEvent receiver, EventVisitor visitor) {
        receiver.acceptVisitor(visitor);
    }
}
