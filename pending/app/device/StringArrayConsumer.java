package app.device;

import java.util.function.Consumer;

/**
 * Hands each string, with the shared array, to DeviceHub.storeInArray.
 */
public final class StringArrayConsumer implements Consumer<String> {

    public final String[] values;

    public StringArrayConsumer(String[] values) {
        this.values = values;
    }

    @Override
    public void accept(String s) {
        DeviceHub.storeInArray(values, s);
    }
}
