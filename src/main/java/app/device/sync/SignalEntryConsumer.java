package app.device.sync;


import java.util.Map;
import java.util.function.Consumer;

/**
 * Casts each element to Map.Entry and forwards it, with the held accumulator, to
 * NetworkLossListener.switchEntryToBluetooth.
 */
public final class SignalEntryConsumer implements Consumer {
    public final NetworkLossListener accumulator;

    public SignalEntryConsumer(NetworkLossListener anAccumulator) {
        accumulator = anAccumulator;
    }

    @Override
    public final void accept(Object entry) {
        NetworkLossListener.switchEntryToBluetooth(accumulator, (Map.Entry) entry);
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }
}
