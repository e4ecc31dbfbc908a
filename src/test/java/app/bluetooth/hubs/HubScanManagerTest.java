/*
 * Checks HubScanManager's found-hub notification against recording fakes. Each test builds the
 * manager through started(), which captures the scan listener the manager registers and logs
 * scanner and notifier calls into calls as "method argument" strings. Tests then call startHubScan
 * for a battery, push results for the hub through the captured listener by hand, and compare the
 * whole log in order. Two results for the same hub must give a single post, and an address marked
 * pending before the hub is heard must give none.
 */
package app.bluetooth.hubs;

import static org.junit.Assert.assertEquals;

import com.gallarex.btbattery.bluetooth.impl.ScanCallbackRegistry;
import com.gallarex.btbattery.services.permissions.PermissionsWatcher;

import app.connection.SessionRegistry;
import app.device.attributes.Session;
import app.device.attributes.Timer;
import app.hub.HubRemoteId;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.DeviceRepository;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import device.store.DeviceStore;
import remote.DataStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import testsupport.Fakes;

/**
 * A device that wants a hub starts a scan for it; the first time the hub is heard, one "found hub"
 * notification goes out, and releasing the device stops the scan and takes the notification back.
 */
public class HubScanManagerTest {

    /**
     * Both tests start a scan for this one id, so every logged scanner call carries "hub-7".
     */
    private static final HubRemoteId HUB = HubRemoteId.of("hub-7");

    /**
     * Shared log of scanner and notifier calls; the whole list is compared in order, so a
     * reordered or extra call fails the test.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Set only when the manager calls registerListener on the fake scanner; until then it is null,
     * so results can only be delivered after started().
     */
    private ScanCallbackRegistry.ScanResultListener listener;

    @Test
    public void foundHubIsNotifiedOnceUntilItsScanStops() {
        HubScanManager manager = started();
        PhysicalDevice battery = device(1L, "AA:BB:CC:DD:EE:01", PhysicalDeviceType.SmartLiBms);
        PhysicalDevice hub = device(2L, "AA:BB:CC:DD:EE:02", PhysicalDeviceType.Multiplexer);

        manager.startHubScan(battery, HUB);
        listener.onScanResult(hub, HUB);
        // The same result a second time must not add a second post to the log.
        listener.onScanResult(hub, HUB);
        // Releasing the only device that wanted hub-7 must unregister the callback and then
        // withdraw the notification.
        manager.stopHubScan(battery);

        assertEquals(List.of("registerScanCallback hub-7", "postFoundNotification AA:BB:CC:DD:EE:02",
                "unregisterScanCallback hub-7", "removeFoundNotification AA:BB:CC:DD:EE:02"), calls);
    }

    @Test
    public void hubFirstHeardWhilePendingIsNotNotifiedLater() {
        HubScanManager manager = started();
        PhysicalDevice battery = device(1L, "AA:BB:CC:DD:EE:01", PhysicalDeviceType.SmartLiBms);
        PhysicalDevice hub = device(2L, "AA:BB:CC:DD:EE:02", PhysicalDeviceType.Multiplexer);

        manager.startHubScan(battery, HUB);
        // The hub's address is marked pending before it is heard, so neither result below may post
        // anything.
        manager.addPendingAddress(hub.deviceAddress());
        listener.onScanResult(hub, HUB);
        listener.onScanResult(hub, HUB);

        assertEquals(List.of("registerScanCallback hub-7"), calls);
    }

    private HubScanManager started() {
        // Only methods ending in ScanCallback are logged, with the hub id they were given;
        // registerListener hands over the listener instead, and every call answers null.
        ScanCallbackRegistry scanner = Fakes.proxy(ScanCallbackRegistry.class, (name, args) -> {
            if (name.equals("registerListener")) {
                listener = (ScanCallbackRegistry.ScanResultListener) args[0];
            } else if (name.endsWith("ScanCallback")) {
                calls.add(name + " " + ((HubRemoteId) args[0]).getId());
            }
            return null;
        });
        HubNotifier notifier = Fakes.proxy(HubNotifier.class, (name, args) -> {
            // A PhysicalDevice argument is logged by its address and anything else as it is, so
            // posts and removals read alike in the expected lists.
            calls.add(name + " " + (args[0] instanceof PhysicalDevice
                    ? ((PhysicalDevice) args[0]).deviceAddress() : args[0]));
            return null;
        });
        // The store reports no known ids; every other store call answers null.
        DeviceStore store = Fakes.proxy(DeviceStore.class,
                (name, args) -> name.equals("getIds") ? new HashSet<>() : null);
        // The permissions fake reports missing permissions, yet the expected logs still show the
        // scan callback registered.
        HubScanManager manager = new HubScanManager(scanner, notifier, Fakes.proxy(SessionRegistry.class, null),
                store, Fakes.proxy(DataStore.class, null), Fakes.proxy(DeviceRepository.class, null),
                Fakes.proxy(Session.class, null), Fakes.proxy(Timer.class, null),
                Fakes.proxy(PermissionsWatcher.class, (name, args) -> name.equals("hasMissingPermissions") ? true : null));
        // start() runs before any test call, so the listener captured above is in place when
        // results are delivered.
        manager.start();
        return manager;
    }

    private static PhysicalDevice device(long id, String address, PhysicalDeviceType type) {
        return BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.of(id))
                .deviceAddress(address)
                .type(type)
                .build();
    }
}
