package app.peldevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.gallarex.btbattery.bluetooth.impl.BluetoothStateMonitor;
import com.gallarex.btbattery.stubs.ble.PeldevikStandIn;

import java.util.ArrayList;
import java.util.List;

import app.bluetooth.ConnectionFailure;
import app.events.BooleanEvent;
import app.protocol2.TimedEvent;
import app.ui.base.MainThreadExecutor;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scheduler.BackendFactory;
import testsupport.Looping;
import testsupport.SessionRecorder;

/**
 * A Peldevik session on the stand-in controller: the start-up reads and writes, then the load
 * output, all in the app's framed register commands.
 */
@RunWith(RobolectricTestRunner.class)
public class PeldevikLinkTest {

    /**
     * Filled by the SessionRecorder of each session a test makes; the load test reads its last
     * entry as a BooleanEvent.
     */
    private final List<TimedEvent> events = new ArrayList<>();
    /**
     * The failure tests wait for this to become non-empty and expect exactly one entry.
     */
    private final List<ConnectionFailure> failures = new ArrayList<>();

    @Test
    public void loadOutputIsSwitchedOffAfterStartUp() {
        PeldevikStandIn controller = new PeldevikStandIn("C0:00:00:00:05:01", "Peldevik", false);
        PeldevikDevice session = connect(controller, PhysicalDeviceType.Peldevik, false);

        TestObserver<Void> write = session.buildLoadCommand(false).test();
        Looping.until(write::isTerminated);

        write.assertComplete();
        assertFalse(controller.load);
        assertEquals(0, (int) controller.registers.get(0x903D));
        assertFalse(((BooleanEvent) events.get(events.size() - 1)).getFlag());
    }

    @Test
    public void blackVariantStartsOnItsOwnService() {
        PeldevikStandIn controller = new PeldevikStandIn("C0:00:00:00:05:02", "BlackPeldevik", true);
        PeldevikDevice session = connect(controller, PhysicalDeviceType.BlackPeldevik, false);

        assertEquals("triron1206", ((DeviceInfo) session.findProfile().get()).getName());
    }

    @Test
    public void unsupportedModelEndsTheSession() {
        PeldevikStandIn controller = new PeldevikStandIn("C0:00:00:00:05:03", "Peldevik", false);
        controller.model = "other2210";
        controller.switchOn();
        PeldevikDevice session = session(controller, PhysicalDeviceType.Peldevik, true);
        Looping.until(() -> !failures.isEmpty());

        assertEquals(List.of(ConnectionFailure.UnsupportedModel), failures);
        assertFalse(controller.registers.containsKey(0x906A));
    }

    @Test
    public void settingsOfNoKnownSystemVoltageEndTheSession() {
        PeldevikStandIn controller = new PeldevikStandIn("C0:00:00:00:05:05", "Peldevik", false);
        // A limit above three times the 16 V ceiling fits no voltage multiplier.
        controller.registers.put(0x9004, 5000);
        controller.switchOn();
        session(controller, PhysicalDeviceType.Peldevik, false);
        Looping.until(() -> !failures.isEmpty());

        assertEquals(List.of(ConnectionFailure.Rejected), failures);
        // Start-up stops on the rejected settings, so the last start-up write to 0x906A never
        // happens.
        assertFalse(controller.registers.containsKey(0x906A));
    }

    @Test
    public void replyWithABadCrcIsNotTakenAndTheCommandIsSentAgain() {
        PeldevikStandIn controller = new PeldevikStandIn("C0:00:00:00:05:04", "Peldevik", false);
        PeldevikDevice session = connect(controller, PhysicalDeviceType.Peldevik, false);
        int before = controller.writes;
        controller.garble = 1;

        TestObserver<Void> write = session.buildLoadCommand(false).test();
        Looping.until(write::isTerminated);

        write.assertComplete();
        // The mode write twice (its first answer garbled, then timed out), then the load switch.
        assertEquals(3, controller.writes - before);
        assertFalse(controller.load);
    }

    @Test
    public void simulatedControllerOfAnyAddressSendsItsReadings() {
        BluetoothPhysicalDevice device = BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(6))
                .deviceAddress("C0:00:00:00:05:06").name("Peldevik").type(PhysicalDeviceType.Peldevik).build();
        BatteryDevice session = new BackendFactory(MainThreadExecutor.mainThread()).createMtuNegotiator(device);
        session.setCallback(new SessionRecorder(events, failures));
        session.setAutoReconnect(true);

        Looping.until(() -> events.size() >= 2);
        session.stop();
    }

    private PeldevikDevice connect(PeldevikStandIn controller, PhysicalDeviceType type, boolean validate) {
        controller.switchOn();
        PeldevikDevice session = session(controller, type, validate);
        // The last start-up step turns the load off on boot.
        Looping.until(() -> controller.registers.containsKey(0x906A));
        // 0 is what the load-off at boot writes, checked before any test sends its own command.
        assertEquals(0, (int) controller.registers.get(0x906A));
        return session;
    }

    private PeldevikDevice session(PeldevikStandIn controller, PhysicalDeviceType type, boolean validate) {
        BluetoothPhysicalDevice device = BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(6))
                .deviceAddress(controller.address).name(controller.name).type(type).build();
        // validate is passed straight to the device; the other tests pass false.
        PeldevikDevice session = new PeldevikDevice(RuntimeEnvironment.getApplication(), controller.name, device,
                new BluetoothStateMonitor(RuntimeEnvironment.getApplication()), validate);
        session.setCallback(new SessionRecorder(events, failures));
        session.setAutoReconnect(true);
        return session;
    }
}
