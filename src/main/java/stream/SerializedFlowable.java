package stream;

import io.reactivex.Flowable;
import io.reactivex.FlowableSubscriber;
import org.reactivestreams.Subscriber;

/**
 * A flowable that also acts as a subscriber. {@link #serialized()} wraps it so that its
 * subscriber methods are never run concurrently.
 */
public abstract class SerializedFlowable extends Flowable implements Subscriber, FlowableSubscriber {
    /**
     * @return this if already serialized, otherwise a serializing wrapper around it
     */
    public final SerializedFlowable serialized() {
        // Avoids stacking wrappers: calling serialized() on a wrapper returns it unchanged.
        if (this instanceof SerializedSubscriber) {
            return this;
        }
        return new SerializedSubscriber(this);
    }
}
