/*
 * Consumer built by ModelEvent.apply; accept casts its argument to EventVisitor, throwing
 * ClassCastException for other types, and dispatches the held event.
 */
package app.events;


import java.util.function.Consumer;

public final class ModelEventConsumer implements Consumer {
    public final ModelEvent target;

    public ModelEventConsumer(ModelEvent target) { this.target = target; }

    @Override public final void accept(Object obj) {
        ModelEvent.dispatch(target, (EventVisitor) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
