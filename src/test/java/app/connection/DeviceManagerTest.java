/*
 * Drives DeviceManager with proxy fakes for its feature factory, its device store and one
 * observer. Each fake appends a tagged entry to the shared calls list, and the test compares the
 * whole list against a fixed sequence. In that sequence, the first expire copies the device, has
 * the factory create a command queue, and captures the session's listener in callbacks. The test
 * then reports a connection through that listener. A second expire rebinds the existing session,
 * and evict stops it and saves the device.
 */
package app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gallarex.btbattery.bluetooth.impl.DeviceConnectionCallbacks;

import app.bluetooth.DeviceFeatureFactory;
import app.bluetooth.SessionCallbacks;
import app.voltmeter2.VoltmeterListener;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import testsupport.Fakes;

/**
 * A device taken into the manager gets one session that reconnects on its own (taking it again
 * rebinds that session, it makes no second one); its connection is reported to the observers, and
 * evicting the device stops the session and stores the device.
 */
public class DeviceManagerTest {

    /**
     * One log for all fakes, prefixed with "store", "factory", "session" or "observer" so the
     * order across collaborators can be checked in a single assertion.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Captured when the manager calls setListener on the session; the test calls onConnected on it
     * to play the session's part.
     */
    private SessionCallbacks callbacks;

    @Test
    public void deviceGetsOneReconnectingSessionUntilEvicted() {
        PhysicalDevice voltmeter = BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(3L))
                .deviceAddress("AA:BB:CC:DD:EE:03").type(PhysicalDeviceType.Voltmeter).build();
        VoltmeterListener session = Fakes.proxy(VoltmeterListener.class, (name, args) -> {
            if (name.equals("getAddress")) {
                return "AA:BB:CC:DD:EE:03";
            }
            if (name.equals("setListener")) {
                callbacks = (SessionCallbacks) args[0];
            }
            // A Boolean first argument is appended, so "setAutoReconnect=true" is told apart. args
            // is null for methods without parameters, hence the check.
            calls.add("session " + name + (args != null && args[0] instanceof Boolean ? "=" + args[0] : ""));
            return null;
        });
        DeviceFeatureFactory factory = Fakes.proxy(DeviceFeatureFactory.class, (name, args) -> {
            calls.add("factory " + name);
            return session;
        });
        DeviceManager.DeviceStore store = Fakes.proxy(DeviceManager.DeviceStore.class, (name, args) -> {
            // Unlike the session fake this reads args[0] unchecked, so every store method the
            // manager calls here must take at least one argument.
            calls.add("store " + name + (args[0] instanceof Boolean ? "=" + args[0] : ""));
            // copy returns its argument, so the manager keeps working with the very same device
            // object.
            return name.equals("copy") ? args[0] : null;
        });
        DeviceManager manager = new DeviceManager(factory, store, Fakes.proxy(DeviceConnectionCallbacks.class, null));
        manager.addObserver(Fakes.proxy(ListenerRegistry.EntryObserver.class, (name, args) -> {
            calls.add("observer " + name);
            return null;
        }));

        manager.expire(voltmeter);
        // Acting as the session reporting a connection; the expected log shows this is what
        // triggers onEntryUpdated and onEntryChanged on the observer.
        callbacks.onConnected(session);
        // Sampled before eviction, because after evict the device is no longer expected to be
        // listed.
        boolean connected = manager.getAll().contains(voltmeter);
        manager.expire(voltmeter);
        manager.evict(voltmeter);

        assertTrue(connected);
        assertFalse(manager.isPinned(voltmeter));
        // The second expire shows isStarted, setListener and setAutoReconnect but no second
        // createCommandQueue, which is what proves the session is rebound rather than recreated.
        assertEquals(List.of(
                "store copy", "store setConnected=true", "store contains", "factory createCommandQueue",
                "session setListener", "session setAutoReconnect=true",
                "store setConnected=false", "observer onEntryUpdated", "observer onEntryChanged",
                "store copy", "store setConnected=true", "store contains",
                "session isStarted", "session setListener", "session setAutoReconnect=true",
                "session stop", "observer onEntryExpired", "store save"), calls);
    }
}
