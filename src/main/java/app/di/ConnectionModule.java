/*
 * Builds the HubSessionHandler from a listener registry, an unsupported-hub notifier and an RxJava
 * Scheduler through AppProviders.createSessionHandler. The arguments are passed in order, and a
 * null handler throws a NullPointerException.
 */
package app.di;

import app.bluetooth.hubs.HubSessionHandler;
import app.bluetooth.hubs.UnsupportedHubNotifier;
import app.connection.ListenerRegistry;
import io.reactivex.Scheduler;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ConnectionModule implements Provider {
    public static HubSessionHandler provideConnection(ListenerRegistry listenerRegistry, UnsupportedHubNotifier notifier, Scheduler scheduler) {
        return Preconditions.checkNotNullFromProvides(AppProviders.createSessionHandler(listenerRegistry, notifier, scheduler));
    }
}
