/*
 * Consumer that ListEvent.apply hands to ifPresent. It casts the found visitor to EventVisitor and
 * dispatches the held event to it.
 */
package app.events2;


import java.util.function.Consumer;

public final class ListEventConsumer implements Consumer {
    public final ListEvent target;

    public ListEventConsumer(ListEvent aTarget) {
        target = aTarget;
    }

    @Override
    public final void accept(Object visitor) {
        ListEvent.dispatchTo(target, (EventVisitor) visitor);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
