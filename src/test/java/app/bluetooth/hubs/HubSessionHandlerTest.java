/*
 * Drives HubSessionHandler's unsupported-hub notification by hand. started() records the observer
 * the handler adds to a proxy ListenerRegistry, and the test fires connection events straight into
 * that observer. A stub notifier logs "post" and "remove", and Schedulers.trampoline runs the
 * handler's work on the calling thread, so the log is complete as each call returns. Stopping the
 * handler must take its observer back out of the registry.
 */
package app.bluetooth.hubs;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.bluetooth.ConnectionFailure;
import app.connection.ListenerRegistry;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;

/**
 * A hub closed for an unsupported protocol version gets the 'unsupported version' notification,
 * which goes once a session to it connects; other failures and other devices post nothing.
 */
public class HubSessionHandlerTest {

    private final List<String> notifications = new ArrayList<>();
    /**
     * Observers the handler has added and not removed; an empty list after stop() shows it
     * unregistered.
     */
    private final List<ListenerRegistry.EntryObserver> observers = new ArrayList<>();

    @Test
    public void unsupportedHubIsNotifiedUntilItConnects() {
        HubSessionHandler handler = started();
        PhysicalDevice hub = device(PhysicalDeviceType.Multiplexer);
        PhysicalDevice battery = device(PhysicalDeviceType.SmartLiBms);

        // A hub closed for any other failure posts nothing.
        observers.get(0).onEntryEvent(hub, ConnectionFailure.Rejected);
        // The battery has the same id and address as the hub, so only its type keeps it from being
        // notified.
        observers.get(0).onEntryEvent(battery, ConnectionFailure.UnsupportedModel);
        observers.get(0).onEntryEvent(hub, ConnectionFailure.UnsupportedModel);
        // A change on the hub after the post must remove that notification.
        observers.get(0).onEntryChanged(hub);
        handler.stop();

        assertEquals(List.of("post", "remove"), notifications);
        assertEquals(0, observers.size());
    }

    private HubSessionHandler started() {
        ListenerRegistry registry = (ListenerRegistry) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ListenerRegistry.class}, (self, method, args) -> {
                    if (method.getName().equals("addObserver")) {
                        observers.add((ListenerRegistry.EntryObserver) args[0]);
                    } else if (method.getName().equals("removeObserver")) {
                        observers.remove(args[0]);
                    }
                    return null;
                });
        UnsupportedHubNotifier notifier = new UnsupportedHubNotifier() {
            @Override
            public void postUnsupportedNotification(PhysicalDevice peripheral) {
                notifications.add("post");
            }

            @Override
            public void removeUnsupportedNotification(PhysicalDevice peripheral) {
                notifications.add("remove");
            }
        };
        // Trampoline runs scheduled work on the calling thread, so each event's effect is logged
        // before the next line runs.
        HubSessionHandler handler = new HubSessionHandler(registry, notifier, Schedulers.trampoline());
        handler.start();
        return handler;
    }

    private static PhysicalDevice device(PhysicalDeviceType type) {
        return BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.of(7L))
                .deviceAddress("AA:BB:CC:DD:EE:07")
                .type(type)
                .build();
    }
}
