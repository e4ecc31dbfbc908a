/*
 * Consumer that StringEvent.apply hands to ifPresent. It casts the found visitor to EventVisitor
 * and dispatches the held event to it.
 */
package app.events2;


import java.util.function.Consumer;

public final class StringEventConsumer implements Consumer {
    public final StringEvent target;

    public StringEventConsumer(StringEvent aTarget) {
        target = aTarget;
    }

    @Override
    public final void accept(Object visitor) {
        StringEvent.dispatchTo(target, (EventVisitor) visitor);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
