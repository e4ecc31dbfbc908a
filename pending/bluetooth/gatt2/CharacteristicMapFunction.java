package bluetooth.gatt2;


import java.util.Map;
import java.util.function.Function;

/**
 * Adapts ServerCallback.lookupCharacteristic to a Function over a Map, with the CharacteristicKey
 * fixed at construction.
 */
public final class CharacteristicMapFunction implements Function {
    public final BleGattServer.CharacteristicKey mapper;

    public CharacteristicMapFunction(BleGattServer.CharacteristicKey mapper) {
        super();
        this.mapper = mapper;
    }

    public Function andThen(Function after) {
        return Function.super.andThen(after);
    }

    @Override
    public final Object apply(Object obj) {
        // An argument that is not a Map fails with ClassCastException.
        return ServerCallback.lookupCharacteristic(this.mapper, (Map) obj);
    }

    public Function compose(Function before) {
        return Function.super.compose(before);
    }
}
