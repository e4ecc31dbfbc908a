/*
 * Tests ConnectionManager with its session registry, session and timer replaced by Fakes proxies,
 * and with a same-thread executor. The registry proxy returns the switcher for getSession and
 * captures the EventSink handed to notifyUpdated. Two toggle events are sent through that sink.
 * The test then checks that the listener hears of the switcher exactly once and that both outputs
 * read as active in the manager's snapshot.
 */
package connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.connection.SessionRegistry;
import app.device.attributes.Session;
import app.device.attributes.Timer;
import app.devices5.SwitcherController;
import app.events3.ToggleEvent;
import app.protocol2.DataEntry;
import app.protocol2.EventSink;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import testsupport.Fakes;

/**
 * A switcher's output toggles reach its connection snapshot, and the listeners hear of the change
 * once per debounce window however many events came in it.
 */
public class ConnectionManagerTest {

    /**
     * Captured from the registry's notifyUpdated call; it stays null until the manager makes that
     * call.
     */
    private EventSink sink;

    @Test
    public void switcherTogglesAreNotifiedOnceAfterDebounce() throws InterruptedException {
        SwitcherController switcher = SwitcherController.builder().setIdentifier("sw-1")
                .setHost(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(9L))
                        .deviceAddress("AA:BB:CC:DD:EE:09").type(PhysicalDeviceType.SmartSwitcher).build())
                .build();
        // The proxy answers by method name: getSession gives the switcher and every other call
        // gives null.
        ConnectionManager manager = new ConnectionManager(Fakes.proxy(SessionRegistry.class, (name, args) -> {
            if (name.equals("notifyUpdated")) {
                sink = (EventSink) args[1];
            }
            return name.equals("getSession") ? switcher : null;
        }), Fakes.proxy(Session.class, null), Fakes.proxy(Timer.class, null), Runnable::run);
        // A thread-safe list and latch, since the listener may run on a timer thread instead of
        // the test thread.
        List<String> notified = new CopyOnWriteArrayList<>();
        CountDownLatch delivered = new CountDownLatch(1);
        manager.addListener(id -> {
            notified.add(id);
            delivered.countDown();
        });
        manager.start();
        DataEntry origin = DataEntry.LogEntry.fromRecord(1, switcher);

        // Two toggles for outputs 1 and 2 with the same timestamp, meant to fall in one debounce
        // window.
        sink.send(new ToggleEvent(origin, 1000L, 1, true));
        sink.send(new ToggleEvent(origin, 1000L, 2, true));

        assertTrue(delivered.await(5, TimeUnit.SECONDS));
        // After the first notification, waits 700 ms more so that a second notification would show
        // up in the list.
        Thread.sleep(700);
        manager.stop();
        assertEquals(List.of("sw-1"), notified);
        // Both outputs are active, so the two events reached the snapshot even though only one
        // notification went out.
        assertTrue(manager.findDevice("sw-1").isSwitcher1Active());
        assertTrue(manager.findDevice("sw-1").isSwitcher2Active());
    }
}
