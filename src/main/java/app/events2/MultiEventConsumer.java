/*
 * Consumer that MultiEvent.apply hands to ifPresent. It casts the found visitor to EventVisitor
 * and dispatches the held event to it.
 */
package app.events2;


import java.util.function.Consumer;

public final class MultiEventConsumer implements Consumer {
    public final MultiEvent target;

    public MultiEventConsumer(MultiEvent aTarget) {
        target = aTarget;
    }

    @Override
    public final void accept(Object visitor) {
        MultiEvent.dispatchTo(target, (EventVisitor) visitor);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
