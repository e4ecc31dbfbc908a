package stream;

import oc.i_2;
import oc.l_2;

/**
 * A flowable that also acts as a subscriber. {@link #serialized()} wraps it so that its
 * subscriber methods are never run concurrently.
 */
public abstract class SerializedFlowable extends i_2 implements pf.b_2, l_2 {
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
