/*
 * Event that carries a LocalDateTime beside the TimedEvent time and is delivered by double
 * dispatch. apply asks the visitor for a ZalrevelListener and, through EventDispatcher, calls its
 * onEvent with this event.
 */
package app.zalrevel;

import java.time.LocalDateTime;

import app.ble.event.BleEventVisitor;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;

public class TimestampEvent extends TimedEvent {

	private final LocalDateTime timestamp3;

	public TimestampEvent(DataEntry aOrigin, long aTimestamp,
			LocalDateTime aRawframe) {
		super(aOrigin, aTimestamp);
		
		// The superclass constructor has already run with the origin before this check rejects
		// null. The LocalDateTime is stored without any check.
		if (aOrigin == null) {
			throw new NullPointerException("aOrigin is marked non-null but is null");
		} else {
			timestamp3 = aRawframe;
		}
	}

    /**
     * @see EventDispatcher
     */
    public static void dispatchTo(TimestampEvent self, ZalrevelListener aVisitor) {
        self.deliverTo(aVisitor);
    }

    private void deliverTo(ZalrevelListener aVisitor) {
        aVisitor.onEvent(this);
    }

    /**
     * Delivers only if a ZalrevelListener is found; otherwise nothing happens.
     */
    @Override
    public void apply(BleEventVisitor aVisitable) {
        aVisitable.find(ZalrevelListener.class)
                .ifPresent(new EventDispatcher(this));
    }

	public LocalDateTime getTimestamp3() {
		return timestamp3;
	}
}
