/*
 * Consumer given to BooleanEvent.apply: accept casts its argument to EventVisitor, throwing
 * ClassCastException for any other type, and dispatches the held event.
 */
package app.events;


import java.util.function.Consumer;

public final class BooleanEventConsumer implements Consumer {
    public final BooleanEvent target;

    public BooleanEventConsumer(BooleanEvent target) { this.target = target; }

    @Override public final void accept(Object obj) {
        BooleanEvent.dispatch(target, (EventVisitor) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
