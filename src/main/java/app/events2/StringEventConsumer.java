package app.events2;

import j$.util.function.Consumer$_CC;

import java.util.function.Consumer;

/**
 * Carries one StringEvent into ifPresent. The accepted object must be an EventVisitor, or the cast
 * fails.
 */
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
        return Consumer$_CC.$default$andThen(this, consumer);
    }
}
