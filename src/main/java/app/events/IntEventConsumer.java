/*
 * Consumer built by IntEvent.apply; accept casts its argument to EventVisitor, throwing
 * ClassCastException for other types, and dispatches the held event.
 */
package app.events;


import java.util.function.Consumer;

public final class IntEventConsumer implements Consumer {
    public final IntEvent target;

    public IntEventConsumer(IntEvent target) { this.target = target; }

    @Override public final void accept(Object obj) {
        IntEvent.dispatch(target, (EventVisitor) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
