package app.di;

import app.codec.DeviceLink;
import app.connection.SessionRegistry;
import app.braromex.ControllerStore;
import device.DeviceRepository;
import peldevik.PeldevikListener;
import peldevik.SuggestionSource;

public abstract class SyncModule implements rd.a_2 {
    /**
     * Forwards all five dependencies in the same order to AppProviders.createSuggestionSource,
     * with the listener last.
     */
    public static SuggestionSource provideSync(SessionRegistry registry, ControllerStore store, DeviceRepository repo, DeviceLink link, PeldevikListener listener) {
        return nc.c_2.c(AppProviders.createSuggestionSource(registry, store, repo, link, listener));
    }
}
