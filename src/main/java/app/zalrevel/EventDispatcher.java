package app.zalrevel;

import java.util.function.Consumer;

/**
 * Casts its argument to ZalrevelListener, so any other object throws ClassCastException.
 */
public final class EventDispatcher implements Consumer {

	public final TimestampEvent event;

	public EventDispatcher(TimestampEvent anEvent) {
		event = anEvent;
	}

	@Override
	public final void accept(Object aVisitor) {
		final TimestampEvent event = this.event;
		final ZalrevelListener visitor = (ZalrevelListener) aVisitor;

		TimestampEvent.dispatchTo(event, visitor);
	}

}
