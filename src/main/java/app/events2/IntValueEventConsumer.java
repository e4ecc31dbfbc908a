/*
 * Consumer that IntValueEvent.apply hands to ifPresent. It casts the found visitor to EventVisitor
 * and dispatches the held event to it.
 */
package app.events2;


import java.util.function.Consumer;

public final class IntValueEventConsumer implements Consumer {
    public final IntValueEvent target;

    public IntValueEventConsumer(IntValueEvent aTarget) {
        target = aTarget;
    }

    @Override
    public final void accept(Object visitor) {
        IntValueEvent.dispatchTo(target, (EventVisitor) visitor);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
