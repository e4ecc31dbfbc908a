package app.connection;

import device.PhysicalDevice;

/**
 * The devices known from the server: targets hear of each new one, event sinks get their events.
 * onUnregister attaches an event sink and onRegister detaches it.
 */
public interface EventSink {

    void addHandler(EventSinkTarget target);

    void removeHandler(EventSinkTarget target);

    void onRegister(app.protocol2.EventSink sink);

    void onUnregister(app.protocol2.EventSink sink);

    interface EventSinkTarget {

        void handle(PhysicalDevice entry);
    }
}
