package bluetooth.gatt2;


import java.util.Map;
import java.util.function.Function;

/**
 * Looks the DescriptorKey, fixed at construction, up in a Map of a client's descriptors.
 */
public final class ServiceMapFunction implements Function {
    public final BleGattServer.DescriptorKey mapper;

    public ServiceMapFunction(BleGattServer.DescriptorKey mapper) {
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
