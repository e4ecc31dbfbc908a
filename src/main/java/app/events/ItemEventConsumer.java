/*
 * Consumer built by ItemEvent.apply; accept casts its argument to EventVisitor, throwing
 * ClassCastException otherwise, and dispatches the held event.
 */
package app.events;


import java.util.function.Consumer;

public final class ItemEventConsumer implements Consumer {
    public final ItemEvent target;

    public ItemEventConsumer(ItemEvent target) { this.target = target; }

    @Override public final void accept(Object obj) {
        ItemEvent.dispatch(target, (EventVisitor) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
