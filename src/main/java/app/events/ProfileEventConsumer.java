/*
 * Consumer built by ProfileEvent.apply; accept casts its argument to EventVisitor, throwing
 * ClassCastException otherwise, and dispatches the held event.
 */
package app.events;


import java.util.function.Consumer;

public final class ProfileEventConsumer implements Consumer {
    public final ProfileEvent target;

    public ProfileEventConsumer(ProfileEvent target) { this.target = target; }

    @Override public final void accept(Object obj) {
        ProfileEvent.dispatch(target, (EventVisitor) obj);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
