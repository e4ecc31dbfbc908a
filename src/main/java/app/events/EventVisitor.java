/*
 * Callback interface with one visit method for each event class here; an event's apply reaches its
 * method only when the BleEventVisitor it receives yields an EventVisitor through find.
 */
package app.events;

import app.protocol2.ComponentProvider;
import app.protocol2.Visitable;

public interface EventVisitor extends ComponentProvider, Visitable {
    void visitSensor(SensorEvent sensorEvent);

    void visitTimeRange(TimeRangeEvent timeRangeEvent);

    void visitItem(ItemEvent itemEvent);

    void visitModel(ModelEvent modelEvent);

    void visitCount(CountEvent countEvent);

    void visitProfile(ProfileEvent profileEvent);

    void visitTimestamp(TimestampEvent timestampEvent);

    void visitFlag(BooleanEvent booleanEvent);

    void visitInt(IntEvent intEvent);
}
