package bluetooth.gatt2;


import java.util.Map;
import java.util.function.Function;

/**
 * Looks the CharacteristicKey, fixed at construction, up in a Map of a client's characteristics.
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
        return ((Map) obj).get(this.mapper);
    }

    public Function compose(Function before) {
        return Function.super.compose(before);
    }
}
