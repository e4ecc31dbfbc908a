/*
 * Consumer that TimestampEvent.apply builds; accept casts its argument to EventVisitor, throwing
 * ClassCastException for other types, and dispatches the held TimestampEvent.
 */
package app.events;


import java.util.function.Consumer;

public final class LongEventConsumer implements Consumer {
    public final TimestampEvent target;

    public LongEventConsumer(TimestampEvent target) { this.target = target; }

    @Override public final void accept(Object obj) {
        TimestampEvent.dispatch(target, (EventVisitor) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
