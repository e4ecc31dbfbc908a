/*
 * Turns a map into a raw Function: apply casts its argument to String and returns the map's value
 * for that key.
 */
package app.devices3;


import java.util.Map;
import java.util.function.Function;

public final class MapLookupFunction implements Function {

    public final Map map;

    public MapLookupFunction(Map map) {
        this.map = map;
    }

    @Override
    public Function andThen(Function after) {
        return Function.super.andThen(after);
    }

    @Override
    public Function compose(Function before) {
        return Function.super.compose(before);
    }

    @Override
    public final Object apply(Object value) {
        // The map is held by reference, so later changes to it show in lookups.
        return this.map.get((String) value);
    }
}
