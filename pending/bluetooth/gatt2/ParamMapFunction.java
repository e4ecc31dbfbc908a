package bluetooth.gatt2;


import java.util.Map;
import java.util.function.Function;

/**
 * Adapts BleGattServer.getSubscription to a Function over a Map, with the CharacteristicKey fixed
 * at construction.
 */
public final class ParamMapFunction implements Function {
    public final BleGattServer.CharacteristicKey mapper;

    public ParamMapFunction(BleGattServer.CharacteristicKey mapper) {
        super();
        this.mapper = mapper;
    }

    public Function andThen(Function after) {
        return Function.super.andThen(after);
    }

    @Override
    public final Object apply(Object obj) {
        // An argument that is not a Map fails here with ClassCastException.
        return BleGattServer.getSubscription(this.mapper, (Map) obj);
    }

    public Function compose(Function before) {
        return Function.super.compose(before);
    }
}
