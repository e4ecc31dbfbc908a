/*
 * Consumer built by SensorEvent.apply; accept casts its argument to EventVisitor, throwing
 * ClassCastException for other types, and dispatches the held event.
 */
package app.events;


import java.util.function.Consumer;

public final class SensorEventConsumer implements Consumer {
    public final SensorEvent target;

    public SensorEventConsumer(SensorEvent target) { this.target = target; }

    @Override public final void accept(Object obj) {
        SensorEvent.dispatch(target, (EventVisitor) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
