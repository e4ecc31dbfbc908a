/*
 * Consumer that ObjectEvent.apply hands to ifPresent. It casts the found visitor to EventVisitor
 * and dispatches the held event to it.
 */
package app.events2;


import java.util.function.Consumer;

public final class ObjectEventConsumer implements Consumer {
    public final ObjectEvent target;

    public ObjectEventConsumer(ObjectEvent aTarget) {
        target = aTarget;
    }

    @Override
    public final void accept(Object visitor) {
        ObjectEvent.dispatchTo(target, (EventVisitor) visitor);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
