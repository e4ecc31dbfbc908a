package app.ble.multiplexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarex.btbattery.bluetooth.impl.BluetoothStateMonitor;
import com.gallarex.btbattery.stubs.ble.HubStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import app.bluetooth.ConnectionFailure;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import device.VirtualDevice;
import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Fakes;
import testsupport.Looping;

/**
 * A hub session on the stand-in hub: version check, name, the device table and each child's
 * address and subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class HubLinkTest {

    /**
     * Each listener call as its method name, followed by its second argument when it has more than
     * one.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Second argument of each onFeatureAdded call, which the tests read as the added
     * VirtualDevice.
     */
    private final List<Object> added = new ArrayList<>();
    private final HubStandIn hub = new HubStandIn("C0:00:00:00:06:01", "Garage hub");

    @Test
    public void hubTableBecomesChildDevicesThatAreSubscribed() {
        hub.children.add(new HubStandIn.Child(1, "bat-1", 32, "C0:00:00:00:07:01", 1));
        hub.children.add(new HubStandIn.Child(2, "volt-1", 33, "C0:00:00:00:07:02", 4));
        connect();
        // Both children are added and their events subscribed, one subscription queue after the other.
        Looping.until(() -> added.size() == 2 && hub.subscriptions.containsKey(1)
                && hub.subscriptions.containsKey(2));

        // The session reports the hub's own name through onDeviceRenamed.
        assertTrue(calls.contains("onDeviceRenamed Garage hub"));
        assertEquals(Set.of("bat-1", "volt-1"),
                added.stream().map(d -> ((VirtualDevice) d).getLogicalId()).collect(Collectors.toSet()));
    }

    @Test
    public void hubIsToldToLookForDevices() {
        MultiplexerDevice session = connect();
        // Scanning is asked for only once the session is ready.
        Looping.until(session::isReady);

        TestObserver<Void> scan = session.scan(true).test();
        Looping.until(scan::isTerminated);

        scan.assertComplete();
        assertTrue(hub.scanning);
    }

    @Test
    public void hubOfAnotherProtocolIsRefused() {
        // A protocol number the session does not accept makes it report UnsupportedModel through
        // onFailure.
        hub.protocol = 3;
        connect();
        Looping.until(() -> calls.stream().anyMatch(c -> c.startsWith("onFailure")));

        assertTrue(calls.contains("onFailure " + ConnectionFailure.UnsupportedModel));
    }

    private MultiplexerDevice connect() {
        hub.switchOn();
        BluetoothPhysicalDevice device = BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(7))
                .deviceAddress(hub.address).name(hub.name).type(PhysicalDeviceType.Multiplexer).build();
        MultiplexerDevice session = new MultiplexerDevice(RuntimeEnvironment.getApplication(), hub.name, device,
                new BluetoothStateMonitor(RuntimeEnvironment.getApplication()));
        session.setListener(Fakes.proxy(ControllerApi.Listener.class, (name, args) -> {
            if (name.equals("onFeatureAdded")) {
                added.add(args[1]);
            }
            calls.add(name + (args != null && args.length > 1 ? " " + args[1] : ""));
            return null;
        }));
        // Auto-reconnect is on for the session, and the tests wait for the listener calls that
        // follow.
        session.setAutoReconnect(true);
        return session;
    }
}
