/*
 * A raw Consumer that casts each element to String and hands it, with the captured names array, to
 * ResultCapture.recordName.
 */
package app.device;

import java.util.function.Consumer;

/* synthetic */ public final class ArrayClearConsumer implements Consumer {
    public final /* synthetic */ String[] names;

    public /* synthetic */ ArrayClearConsumer(final String[] names) {
        this.names = names;
    }

    @Override // java.util.function.Consumer
    public final void accept(final Object obj) {
        ResultCapture.recordName(this.names, (String) obj);
    }
}
