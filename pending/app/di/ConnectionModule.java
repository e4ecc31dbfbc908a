package app.di;

import app.bluetooth.hubs.HubSessionHandler;
import app.bluetooth.hubs.UnsupportedHubNotifier;
import app.connection.ListenerRegistry;
import scheduling.Scheduler;

public abstract class ConnectionModule implements rd.a_2 {
    /**
     * Forwards the registry, notifier and scheduler in this order to
     * AppProviders.createSessionHandler.
     */
    public static HubSessionHandler provideConnection(ListenerRegistry listenerRegistry, UnsupportedHubNotifier notifier, Scheduler scheduler) {
        return nc.c_2.c(AppProviders.createSessionHandler(listenerRegistry, notifier, scheduler));
    }
}
