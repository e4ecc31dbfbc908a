package app.device;

import java.util.function.Consumer;

/**
 * Hands each string, with the shared array, to ResultCapture.storeName.
 */
public final class StringArrayConsumer implements Consumer<String> {

    public final String[] values;

    public StringArrayConsumer(String[] values) {
        this.values = values;
    }

    @Override
    public void accept(String s) {
        ResultCapture.storeName(values, s);
    }
}
