/*
 * Builds the peldevik SuggestionSource by calling AppProviders.createDbCoordinator with the
 * session registry, controller store, device repository, a DeviceLink and a PeldevikListener; a
 * null result throws a NullPointerException.
 */
package app.di;

import app.codec.DeviceLink;
import app.connection.SessionRegistry;
import app.braromex.ControllerStore;
import device.DeviceRepository;
import peldevik.PeldevikListener;
import peldevik.SuggestionSource;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class SyncModule implements Provider {
    public static SuggestionSource provideSync(SessionRegistry registry, ControllerStore store, DeviceRepository repo, DeviceLink link, PeldevikListener listener) {
        return Preconditions.checkNotNullFromProvides(AppProviders.createDbCoordinator(registry, store, repo, link, listener));
    }
}
