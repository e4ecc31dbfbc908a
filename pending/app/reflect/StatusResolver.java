package app.reflect;

import oc.i_2;

public abstract class StatusResolver {
    /**
     * Static entry point that delegates directly to Bindings.resolveStatus.
     */
    public static i_2 resolveStatus(DeviceState state) {
        return Bindings.resolveStatus(state);
    }
}
