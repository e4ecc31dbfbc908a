package app.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.gallarex.btbattery.bluetooth.impl.BluetoothStateMonitor;
import com.gallarex.btbattery.stubs.ble.BoostStandIn;

import java.util.ArrayList;
import java.util.List;

import app.bluetooth.ConnectionFailure;
import app.events2.StringEvent;
import app.protocol2.TimedEvent;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Looping;
import testsupport.SessionRecorder;

/**
 * A PeldevikBoost session on the stand-in controller: model, settings and failures read on
 * connecting, then a new battery type written.
 */
@RunWith(RobolectricTestRunner.class)
public class BoostLinkTest {

    /**
     * Filled only by the SessionRecorder set in connect; JUnit makes a fresh test instance per
     * method, so each test starts with both lists empty.
     */
    private final List<TimedEvent> events = new ArrayList<>();
    private final List<ConnectionFailure> failures = new ArrayList<>();

    @Test
    public void batteryTypeIsWrittenToTheController() {
        BoostStandIn controller = new BoostStandIn("C0:00:00:00:09:01", "M-4820CUK");
        BoostDevice session = connect(controller);
        // The device name is read only after a StringEvent has arrived, so the assertion below
        // does not race the session's first reads.
        Looping.until(() -> events.stream().anyMatch(e -> e instanceof StringEvent));
        assertEquals("M-4820CUK", session.getDeviceName());

        // toBuilder starts from the session's current configuration, so only the battery type
        // differs. test() subscribes, which is what starts the write.
        TestObserver<Object> write = session.sendConfiguration(
                session.getSessionConfiguration().toBuilder().setBatteryType(2).build()).test();
        Looping.until(write::isTerminated);

        write.assertNoErrors();
        assertEquals(2, (int) controller.registers.get(0x0203));
        // The first emitted value is the configuration the session reports back after writing, and
        // it must carry the new type.
        assertEquals(2, ((BoostSessionConfiguration) write.values().get(0)).getBatteryType());
    }

    @Test
    public void unknownModelEndsTheSession() {
        BoostStandIn controller = new BoostStandIn("C0:00:00:00:09:02", "M-4820CUK");
        controller.setModel("M-9999X");
        connect(controller);
        Looping.until(() -> !failures.isEmpty());

        assertEquals(ConnectionFailure.Rejected, failures.get(0));
        assertFalse(events.stream().anyMatch(e -> e instanceof StringEvent));
    }

    private BoostDevice connect(BoostStandIn controller) {
        controller.switchOn();
        BluetoothPhysicalDevice device = BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(8))
                .deviceAddress(controller.address).name(controller.name).type(PhysicalDeviceType.PeldevikBoost).build();
        BoostDevice session = new BoostDevice(RuntimeEnvironment.getApplication(), controller.name, device,
                new BluetoothStateMonitor(RuntimeEnvironment.getApplication()));
        // The callback is set before setAutoReconnect so that nothing the session reports from its
        // start is missed by the recording lists.
        session.setCallback(new SessionRecorder(events, failures));
        session.setAutoReconnect(true);
        return session;
    }
}
