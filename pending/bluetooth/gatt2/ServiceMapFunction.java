package bluetooth.gatt2;


import java.util.Map;
import java.util.function.Function;

/**
 * Adapts ServerCallback.lookupDescriptor to a Function over a Map, with the DescriptorKey fixed at
 * construction.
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
        return ServerCallback.lookupDescriptor(this.mapper, (Map) obj);
    }

    public Function compose(Function before) {
        return Function.super.compose(before);
    }
}
