/*
 * Consumer built by CountEvent.apply; accept casts the found component to EventVisitor, throwing
 * ClassCastException otherwise, and dispatches the held event.
 */
package app.events;


import java.util.function.Consumer;

public final class CountEventConsumer implements Consumer {
    public final CountEvent target;

    public CountEventConsumer(CountEvent target) { this.target = target; }

    @Override public final void accept(Object obj) {
        CountEvent.dispatch(target, (EventVisitor) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
