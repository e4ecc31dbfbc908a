package app.devices3;

import j$.util.function.Function$_CC;

import java.util.Map;
import java.util.function.Function;

public final class MapLookupFunction implements Function {

    public final Map map;

    public MapLookupFunction(Map map) {
        this.map = map;
    }

    @Override
    public Function andThen(Function after) {
        return Function$_CC.$default$andThen(this, after);
    }

    @Override
    public Function compose(Function before) {
        return Function$_CC.$default$compose(this, before);
    }

    @Override
    public final Object apply(Object value) {
        // The input must be a String key. An absent key yields null, so later steps must accept
        // null.
        return this.map.get((String) value);
    }
}
