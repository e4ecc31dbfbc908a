/*
 * Runs ZalrevelDevice sessions against ZalrevelStandIn, a simulated PIR sensor, and records what
 * each session reports through SessionRecorder. connect switches the sensor on, builds the session
 * with auto-reconnect and loops until the session is ready or has failed. Tests then wait on the
 * sensor's flags and on counts of recorded event types. A good session starts and stops the sensor
 * and reports voltage and motion, a wrong key yields only an Unauthorized failure, and a dropped
 * link is authorised again and reports motion.
 */
package app.zalrevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarex.btbattery.bluetooth.impl.BluetoothStateMonitor;
import com.gallarex.btbattery.stubs.ble.ZalrevelStandIn;

import java.util.ArrayList;
import java.util.List;

import app.ble.event.SignalEvent;
import app.ble.event.VoltageEvent;
import app.bluetooth.ConnectionFailure;
import app.protocol2.TimedEvent;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Looping;
import testsupport.SessionRecorder;

/**
 * A PIR session on the stand-in sensor: the key, the start settings, then motion and voltage.
 */
@RunWith(RobolectricTestRunner.class)
public class ZalrevelLinkTest {

    /**
     * Every event the session reports, in arrival order.
     */
    private final List<TimedEvent> events = new ArrayList<>();
    private final List<ConnectionFailure> failures = new ArrayList<>();
    private final ZalrevelStandIn sensor = new ZalrevelStandIn("C0:00:00:00:03:01", "PIR");

    @Test
    public void authorisedSessionStartsTheSensorAndReportsMotionAndVoltage() {
        ZalrevelDevice session = connect();
        // Setup is over once the sensor has been started and stopped and a first voltage has
        // arrived.
        Looping.until(() -> sensor.started && sensor.stopped && count(VoltageEvent.class) > 0);

        sensor.millivolts = 2870;
        sensor.reportVoltage();
        sensor.motion();
        Looping.until(() -> count(TimestampEvent.class) == 1 && count(SignalEvent.class) > 0);

        assertTrue(session.isReady());
        // reduce keeps the last voltage event, so the value checked is the newest reading, 2870.
        assertEquals(2870, events.stream().filter(e -> e instanceof VoltageEvent)
                .mapToInt(e -> ((VoltageEvent) e).getMillivolts()).reduce((a, b) -> b).getAsInt());
        // The settings go back with the mode and the extra byte the app insists on.
        assertEquals((byte) 0x84, sensor.settings[4]);
    }

    @Test
    public void wrongKeyEndsTheSessionAsUnauthorised() {
        // A key that differs from the one the session sends makes authorisation fail.
        sensor.key = "another";
        connect();
        Looping.until(() -> !failures.isEmpty());

        assertEquals(List.of(ConnectionFailure.Unauthorized), failures);
        // No motion timestamp may be reported after a failed authorisation.
        assertEquals(0, count(TimestampEvent.class));
    }

    @Test
    public void lostLinkIsTakenUpAgainAndMotionStillReported() {
        ZalrevelDevice session = connect();
        Looping.until(() -> sensor.started && sensor.stopped && count(VoltageEvent.class) > 0);

        // The sensor forgets the key with the link; the session sends it again on the new link.
        sensor.authorised = false;
        sensor.dropLink();
        // Auto-reconnect brings the session back, and the wait needs both readiness and the sensor
        // holding the key again.
        Looping.until(() -> sensor.authorised && session.isReady());
        // Motion is triggered on every check, so at least one event lands after the new link is
        // listening.
        Looping.until(() -> {
            sensor.motion();
            return count(TimestampEvent.class) > 0;
        });
    }

    private ZalrevelDevice connect() {
        sensor.switchOn();
        BluetoothPhysicalDevice device = BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(4))
                .deviceAddress(sensor.address).name(sensor.name).type(PhysicalDeviceType.ZalrevelPir).build();
        ZalrevelDevice session = new ZalrevelDevice(RuntimeEnvironment.getApplication(), sensor.name, device,
                new BluetoothStateMonitor(RuntimeEnvironment.getApplication()));
        session.setListener(new SessionRecorder(events, failures));
        session.setAutoReconnect(true);
        // Stopping on a failure as well lets the wrong-key test return instead of looping on a
        // session that never gets ready.
        Looping.until(() -> session.isReady() || !failures.isEmpty());
        return session;
    }

    private long count(Class<?> type) {
        // Counts recorded events of the given type or of a subtype.
        return events.stream().filter(type::isInstance).count();
    }
}
