/*
 * Consumer built by TimeRangeEvent.apply; accept casts its argument to EventVisitor, throwing
 * ClassCastException otherwise, and dispatches the held event.
 */
package app.events;


import java.util.function.Consumer;

public final class TimeRangeEventConsumer implements Consumer {
    public final TimeRangeEvent target;

    public TimeRangeEventConsumer(TimeRangeEvent target) { this.target = target; }

    @Override public final void accept(Object obj) {
        TimeRangeEvent.dispatch(target, (EventVisitor) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
