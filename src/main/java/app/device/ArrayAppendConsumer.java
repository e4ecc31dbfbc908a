/*
 * A raw Consumer that casts each element to String and hands it, with the captured names array, to
 * ResultCapture.storeName.
 */
package app.device;

import java.util.function.Consumer;

/* synthetic */ public final class ArrayAppendConsumer implements Consumer {
    public final /* synthetic */ String[] names;

    public /* synthetic */ ArrayAppendConsumer(final String[] names) {
        this.names = names;
    }

    @Override // java.util.function.Consumer
    public final void accept(final Object obj) {
        ResultCapture.storeName(this.names, (String) obj);
    }
}
