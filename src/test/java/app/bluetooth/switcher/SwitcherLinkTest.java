package app.bluetooth.switcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gallarex.btbattery.bluetooth.impl.BluetoothStateMonitor;
import com.gallarex.btbattery.stubs.ble.SwitcherStandIn;

import java.io.IOException;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import app.bluetooth.ConnectionFailure;
import app.events3.ToggleEvent;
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
 * A switcher session on the stand-in switcher: outputs and timed actions go through the app's own
 * frames.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitcherLinkTest {

    /**
     * Events the session reports, in order; tests read the last one or scan the whole list.
     */
    private final List<TimedEvent> events = new ArrayList<>();
    private final List<ConnectionFailure> failures = new ArrayList<>();
    private final SwitcherStandIn switcher = new SwitcherStandIn("C0:00:00:00:02:01", "Switcher");

    @Test
    public void sessionReadsTheActionsAndSwitchesAnOutput() {
        // Preloaded before connecting, so it is part of what the session reads on connecting.
        switcher.actions[1][0] = 2;
        SmartSwitcherDevice session = connect();

        TestObserver<Void> write = session.setOutput(2, true).test();
        Looping.until(write::isTerminated);

        write.assertComplete();
        assertTrue(switcher.outputs[1]);
        ToggleEvent toggle = (ToggleEvent) events.get(events.size() - 1);
        // The write also leaves a ToggleEvent naming output 2 as enabled as the last recorded
        // event.
        assertTrue(toggle.getValue() == 2 && toggle.isEnabled());
        SwitcherSessionConfig.SwitcherActionEntry entry = session.getState().getActions().get(2).getEntries().get(1);
        assertEquals(1, entry.getType());
        assertEquals(LocalTime.of(18, 0), entry.getTime());
    }

    @Test
    public void timedActionSetsTheClockFirst() {
        SmartSwitcherDevice session = connect();

        TestObserver<Void> write = session.setSwitchAction(1, 2, 2, LocalTime.of(21, 15)).test();
        Looping.until(write::isTerminated);

        write.assertComplete();
        assertNotNull(switcher.clock);
        assertEquals(3, switcher.actions[0][1]);
        assertEquals(LocalTime.of(21, 15), switcher.actionTimes[0][1]);
    }

    @Test
    public void outputIsRefusedUnderAnotherPin() {
        switcher.pin = "87654321";
        SmartSwitcherDevice session = connect();

        TestObserver<Void> write = session.setOutput(1, true).test();
        Looping.until(write::isTerminated);

        // The refusal ends the write with an IOException, and the session records no ToggleEvent
        // for it.
        write.assertError(IOException.class);
        assertFalse(switcher.outputs[0]);
        assertTrue(events.stream().noneMatch(e -> e instanceof ToggleEvent));
    }

    @Test
    public void silentSwitcherEndsTheSessionWithATimeout() {
        switcher.answering = false;
        switcher.switchOn();
        session().setAutoReconnect(true);
        Looping.until(() -> !failures.isEmpty());

        assertEquals(ConnectionFailure.Timeout, failures.get(0));
    }

    private SmartSwitcherDevice connect() {
        SmartSwitcherDevice session = session();
        // Tests only set auto-reconnect and then wait; no other call here opens the connection.
        session.setAutoReconnect(true);
        // Ready, and the four timed actions read on connecting are in.
        Looping.until(() -> session.isReady() && session.getState().getActions().size() == 2
                && session.getState().getActions().get(2).getEntries().size() == 2);
        return session;
    }

    private SmartSwitcherDevice session() {
        switcher.switchOn();
        BluetoothPhysicalDevice device = BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(3))
                .deviceAddress(switcher.address).name(switcher.name).type(PhysicalDeviceType.SmartSwitcher).build();
        SmartSwitcherDevice session = new SmartSwitcherDevice(RuntimeEnvironment.getApplication(), switcher.name,
                device, new BluetoothStateMonitor(RuntimeEnvironment.getApplication()));
        // Events and failures from the session go into the test's two lists through this recorder.
        session.setListener(new SessionRecorder(events, failures));
        return session;
    }
}
