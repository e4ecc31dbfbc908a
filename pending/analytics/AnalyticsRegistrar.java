/*
 * Routes analytics events and listener registrations through default implementations until a
 * deferred analytics connector becomes available, then switches both to connector-backed ones.
 * Callers get a sink and a registry from the two factory methods. These read the current volatile
 * fields on each call, so handles obtained early follow the switch. Listeners added before the
 * switch are also kept in a list and replayed into the new registry. The switch and every listener
 * add share the instance lock, so no listener is lost between them.
 */
package analytics;

import android.os.Bundle;

import connector.AnalyticsApi;

import crashlog.CrashLog;

import events.ConnectorEventLogger;
import events.DefaultEventLogger;
import events.EventLogger;
import events.ForwardingListenerRegistry;
import events.TimedEventLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import listeners.DefaultListenerRegistry;
import listeners.Listener;
import listeners.ListenerRegistry;

import provider.DeferredProvider;
import provider.Provider;

public class AnalyticsRegistrar {
    private final DeferredProvider connector;
    private volatile ListenerRegistry listener;
    /**
     * Holds listeners registered while the default registry is in place. It is read only during
     * the switch in onConnectorAvailable and is not cleared afterwards.
     */
    private final List pendingListeners;
    /**
     * Read without a lock in forwardEvent, so volatile makes the replacement from
     * onConnectorAvailable visible to other threads.
     */
    private volatile EventLogger eventSink;

    public AnalyticsRegistrar(DeferredProvider connector) {
        this(connector, new DefaultListenerRegistry(), new DefaultEventLogger());
    }

    /**
     * Defers the switch until the provider delivers the connector, possibly on another thread.
     */
    private void subscribeToConnector() {
        AnalyticsRegistrar registrar = this;
        connector.whenAvailable((available) -> {
            registrar.onConnectorAvailable(available);
        });
    }

    private void forwardEvent(String name, Bundle bundle) {
        eventSink.logEvent(name, bundle);
    }

    /**
     * Holding the lock means this runs either before the switch, so the callback lands in
     * pendingListeners for replay, or after it, so it goes straight into the forwarding registry.
     */
    private void addListener(Listener callback) {
        synchronized (this) {
            // Listeners added before the connector is available are kept for replay.
            if (listener instanceof DefaultListenerRegistry) {
                pendingListeners.add(callback);
            }
            listener.register(callback);
            return;
        }
    }

    /**
     * Registers a ConnectorListener with the connector. Only if that succeeds are pending
     * listeners replayed into a forwarding registry and events routed through a TimedEventLogger
     * over the connector with 500 milliseconds. Otherwise the default registry and logger stay in
     * place.
     */
    private void onConnectorAvailable(Provider available) {
        CrashLog.getInstance().debug("AnalyticsConnector now available.");
        AnalyticsApi analyticsConnector = (AnalyticsApi)available.get();
        ConnectorEventLogger analyticsBridge = new ConnectorEventLogger(analyticsConnector);
        ConnectorListener connectorListener = new ConnectorListener();
        if (registerCrashlyticsListener(analyticsConnector, connectorListener) != null) {
            CrashLog.getInstance().debug("Registered Firebase Analytics listener.");
            ForwardingListenerRegistry sink = new ForwardingListenerRegistry();
            TimedEventLogger timedSink = new TimedEventLogger(analyticsBridge, 500, TimeUnit.MILLISECONDS);
            // The replay and both field swaps run under the same lock as addListener, so no add
            // can slip between the replay and the swap.
            synchronized (this) {
                for (Listener pending : (List<Listener>)pendingListeners) {
                    sink.register(pending);
                }
                connectorListener.setListenerRegistry(sink);
                connectorListener.setEventLogger(timedSink);
                listener = sink;
                eventSink = timedSink;
            } 
        } else {
            CrashLog.getInstance().warn("Could not register Firebase Analytics listener; a listener is already registered.");
        } 
    }

    /**
     * Tries the "clx" origin first, then "crash". It returns null only when both registrations
     * return null, which the caller logs as a listener already being registered.
     */
    private static AnalyticsApi.Registration registerCrashlyticsListener(AnalyticsApi analyticsConnector, ConnectorListener listener) {
        AnalyticsApi.Registration handle = analyticsConnector.registerListener("clx", listener);
        if (handle == null) {
            CrashLog.getInstance().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            // Falls back to the "crash" origin when "clx" cannot be registered.
            handle = analyticsConnector.registerListener("crash", listener);
            if (handle != null) {
                CrashLog.getInstance().warn("A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
            }
        } 
        return handle;
    }

    /**
     * The returned logger reads eventSink on each call, so it forwards to the default logger
     * before the switch and to the timed logger after it.
     */
    public EventLogger createEventSink() {
        AnalyticsRegistrar registrar = this;
        return (name, bundle) -> {
            registrar.forwardEvent(name, bundle);
        };
    }

    /**
     * The returned registry goes through addListener on each call, so callers registered early are
     * recorded for replay.
     */
    public ListenerRegistry createConnectorListener() {
        AnalyticsRegistrar registrar = this;
        return (callback) -> {
            registrar.addListener(callback);
        };
    }

    /**
     * Subscription comes last so that, if the provider calls back at once, every field is already
     * set.
     */
    public AnalyticsRegistrar(DeferredProvider connector, ListenerRegistry listener, EventLogger eventSink) {
        this.connector = connector;
        this.listener = listener;
        pendingListeners = new ArrayList<>();
        this.eventSink = eventSink;
        subscribeToConnector();
    }
}
