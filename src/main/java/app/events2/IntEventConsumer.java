/*
 * Consumer that IntEvent.apply hands to ifPresent. It casts the found visitor to EventVisitor and
 * dispatches the held event to it.
 */
package app.events2;


import java.util.function.Consumer;

public final class IntEventConsumer implements Consumer {
    public final IntEvent target;

    public IntEventConsumer(IntEvent aTarget) {
        target = aTarget;
    }

    @Override
    public final void accept(Object visitor) {
        IntEvent.dispatchTo(target, (EventVisitor) visitor);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
