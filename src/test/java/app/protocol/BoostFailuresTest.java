/*
 * Runs a real BoostDevice session against a simulated controller and collects its timed events
 * through a SessionRecorder. The list events are then replayed into a DeviceManager built on
 * fakes, and the test reads the failures of the ControllerInfo opened for "boost-1". The session
 * must have delivered a ListEvent before the manager starts, since the manager gets only the
 * events already recorded.
 */
package app.protocol;

import static org.junit.Assert.assertEquals;

import com.gallarex.btbattery.bluetooth.impl.BluetoothStateMonitor;
import com.gallarex.btbattery.stubs.ble.BoostStandIn;

import app.boost.BoostDevice;
import app.braromex.ControllerService;
import app.braromex.FaultCode;
import app.braromex.PeldevikController;
import app.braromex.ProfileWriter;
import app.connection.SessionRegistry;
import app.device.attributes.Session;
import app.device.attributes.Timer;
import app.device.sync.ControllerInfo;
import app.device.sync.DeviceManager;
import app.events2.ListEvent;
import app.protocol2.EventSink;
import app.protocol2.TimedEvent;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import polling.PollTrigger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Fakes;
import testsupport.Looping;
import testsupport.SessionRecorder;

/**
 * A PeldevikBoost's failure mask, as the controller reports it, shows in the controller's status
 * as its failures: bit 3 a load short, bit 12 a reversed panel.
 */
@RunWith(RobolectricTestRunner.class)
public class BoostFailuresTest {

    /**
     * Each TimedEvent the session reports, in order.
     */
    private final List<TimedEvent> events = new ArrayList<>();

    @Test
    public void theControllersFailureMaskShowsInItsStatus() {
        BoostStandIn controller = new BoostStandIn("C0:00:00:00:09:11", "M-4820CUK");
        // The failure registers and the failure word of the status block.
        controller.registers.put(0x0121, 1 << 3 | 1 << 12);
        // The same mask, 1 << 3 | 1 << 12 = 8 + 4096 = 4104, with bits 3 and 12 set.
        controller.registers.put(0x010C, 1 << 3 | 1 << 12);
        controller.switchOn();
        BluetoothPhysicalDevice physical = BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(9))
                .deviceAddress(controller.address).name(controller.name).type(PhysicalDeviceType.PeldevikBoost).build();
        BoostDevice session = new BoostDevice(RuntimeEnvironment.getApplication(), controller.name, physical,
                new BluetoothStateMonitor(RuntimeEnvironment.getApplication()));
        session.setCallback(new SessionRecorder(events, new ArrayList<>()));
        session.setAutoReconnect(true);
        // Waits until the session has reported at least one ListEvent.
        Looping.until(() -> events.stream().anyMatch(e -> e instanceof ListEvent));

        PeldevikController boost = PeldevikController.builder().identifier("boost-1").host(physical).build();
        // A one-element array lets the lambda store the sink it is handed.
        EventSink[] sink = new EventSink[1];
        // getSession answers with the boost controller whatever it is asked for.
        DeviceManager manager = new DeviceManager(Fakes.proxy(SessionRegistry.class, (name, args) -> {
            if (name.equals("notifyUpdated")) {
                sink[0] = (EventSink) args[1];
            }
            return name.equals("getSession") ? boost : null;
        }), Fakes.proxy(ControllerService.class, null), Fakes.proxy(ProfileWriter.class, null),
                Fakes.proxy(PollTrigger.class, null), Fakes.proxy(Session.class, null),
                Fakes.proxy(Timer.class, null), Runnable::run);
        // start() hands the sink over through notifyUpdated; sink[0] is null before this.
        manager.start();
        events.stream().filter(e -> e instanceof ListEvent).forEach(sink[0]::send);

        // Bit 3 maps to LoadShort and bit 12 to PanelPolarity, listed in that order.
        assertEquals(List.of(FaultCode.LoadShort, FaultCode.PanelPolarity),
                ((ControllerInfo) manager.openSession("boost-1")).getFailures());
    }
}
