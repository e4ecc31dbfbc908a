package app.bluetooth.hubs;

import app.bluetooth.ConnectionFailure;
import app.connection.ListenerRegistry;
import component.Component;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import io.reactivex.Scheduler;

/**
 * Keeps the 'unsupported version' notification of each hub in step with its sessions: a hub whose
 * session is closed for an unsupported protocol version (ConnectionFailure.UnsupportedModel) gets
 * the notification, and it is removed once a session to that hub connects. The notifier is called
 * on the given scheduler.
 */
public final class HubSessionHandler implements Component {

    private final ListenerRegistry listenerRegistry;
    private final UnsupportedHubNotifier notifier;
    private final Scheduler scheduler;
    private final ListenerRegistry.EntryObserver observer = new ListenerRegistry.NoOpEntryObserver() {

        @Override
        public void onEntryChanged(PhysicalDevice device) {
            if (device.type() == PhysicalDeviceType.Multiplexer) {
                scheduler.scheduleDirect(() -> notifier.removeUnsupportedNotification(device));
            }
        }

        @Override
        public void onEntryEvent(PhysicalDevice device, ConnectionFailure failure) {
            if (device.type() == PhysicalDeviceType.Multiplexer && failure == ConnectionFailure.UnsupportedModel) {
                scheduler.scheduleDirect(() -> notifier.postUnsupportedNotification(device));
            }
        }
    };

    public HubSessionHandler(ListenerRegistry listenerRegistry, UnsupportedHubNotifier notifier, Scheduler scheduler) {
        this.listenerRegistry = listenerRegistry;
        this.notifier = notifier;
        this.scheduler = scheduler;
    }

    @Override
    public void start() {
        listenerRegistry.addObserver(observer);
    }

    @Override
    public void stop() {
        listenerRegistry.removeObserver(observer);
    }
}
