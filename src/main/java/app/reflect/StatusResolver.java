/*
 * Passes a device state to Bindings.resolveStatus and returns its Flowable.
 */
package app.reflect;

import io.reactivex.Flowable;

public abstract class StatusResolver {
    public static Flowable resolveStatus(DeviceState state) {
        return Bindings.resolveStatus(state);
    }
}
