/*
 * Adapts a devices.model.DeviceStore to a raw Consumer: each element is cast to String and passed
 * to removeDevice, so a non-String element throws ClassCastException.
 */
package app.device;

import devices.model.DeviceStore;

import java.util.function.Consumer;

/* synthetic */ public final class MessageSenderConsumer implements Consumer {
    public final /* synthetic */ DeviceStore sender;

    public /* synthetic */ MessageSenderConsumer(final DeviceStore sender) {
        this.sender = sender;
    }

    @Override // java.util.function.Consumer
    public final void accept(final Object obj) {
        this.sender.removeDevice((String) obj);
    }
}
