/*
 * Timed event carrying an int index with start and end LocalTime values, stored as given. apply
 * asks the visitor for an EventVisitor component; when one is found, a TimeRangeEventConsumer
 * passes it to dispatch, which runs the private acceptVisitor and so visitTimeRange. Without that
 * component nothing happens.
 */
package app.events;

import app.ble.event.BleEventVisitor;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;

import java.time.LocalTime;

public class TimeRangeEvent extends TimedEvent {
    private final int       index;
    private final LocalTime start;
    private final LocalTime end;

    public TimeRangeEvent(DataEntry dataEntry, long timestamp, int index, LocalTime start, LocalTime end) {
        super(dataEntry, timestamp);
        this.index    = index;
        this.start    = start;
        this.end      = end;
    }

    @Override
    public void apply(BleEventVisitor visitor) {
        visitor.find(EventVisitor.class).ifPresent(new TimeRangeEventConsumer(this));
    }

    private void acceptVisitor(EventVisitor visitor) {
        visitor.visitTimeRange(this);
    }

    public int getIndex()     { return index;     }
    public LocalTime getEnd() { return end;       }
    public LocalTime getStart() { return start;   }

    /**
     * Static so the separate consumer class can trigger the private acceptVisitor.
     */
    public static void dispatch(TimeRangeEvent receiver, EventVisitor visitor) {
        receiver.acceptVisitor(visitor);
    }
}
