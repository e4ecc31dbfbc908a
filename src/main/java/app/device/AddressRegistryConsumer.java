/*
 * Adapts a ControllerStore to a raw Consumer: each accepted element is cast to String and passed
 * to the store's clearKey method.
 */
package app.device;

import app.braromex.ControllerStore;

import java.util.function.Consumer;

/* synthetic */ public final class AddressRegistryConsumer implements Consumer {
    public final /* synthetic */ ControllerStore registry;

    public /* synthetic */ AddressRegistryConsumer(final ControllerStore registry) {
        this.registry = registry;
    }

    @Override // java.util.function.Consumer
    public final void accept(final Object obj) {
        this.registry.clearKey((String) obj);
    }
}
