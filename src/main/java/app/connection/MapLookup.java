/*
 * Turns a Map into a raw Function that looks up a HubRemoteKey and returns the mapped value as a
 * PhysicalDeviceType.
 */
package app.connection;

import device.PhysicalDeviceType;


import java.util.Map;
import java.util.function.Function;

public final class MapLookup implements Function {
    public final Map map;

    public MapLookup(Map map) {
        this.map = map;
    }

    @Override
    public final Object apply(Object obj) {
        // The key cast rejects other types with ClassCastException before the lookup, and a stored
        // value that is not a PhysicalDeviceType fails its cast as well.
        return (PhysicalDeviceType) this.map.get((LogicalConnectionsManager.HubRemoteKey) obj);
    }

    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
