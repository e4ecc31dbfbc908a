/*
 * Adapts a ProfileStore to a raw Consumer: each element is cast to String and passed to
 * deleteProfile, so a non-String element throws ClassCastException before the store is called.
 */
package app.device;

import app.voltmeter3.ProfileStore;

import java.util.function.Consumer;

/* synthetic */ public final class NameResolverConsumer implements Consumer {
    public final /* synthetic */ ProfileStore resolver;

    public /* synthetic */ NameResolverConsumer(final ProfileStore resolver) {
        this.resolver = resolver;
    }

    @Override // java.util.function.Consumer
    public final void accept(final Object obj) {
        this.resolver.deleteProfile((String) obj);
    }
}
