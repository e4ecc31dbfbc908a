/*
 * Tests ValbeVexConnection without a working link. Sessions are built on a PhysicalDevice with an
 * unusable address and on NoStates, a StateMachine that is always ready, and they report to a
 * Recorder. The licence supplier decides the gate. Null for a SmartBat name gives Unauthorized,
 * while TRUE, or FALSE for a battery named Battery-7, lets the attempt through to the base, which
 * rejects the address. BatteryEventForwarder is checked on its own: readings handed to it come out
 * as TimedEvents in the order they were given.
 */
package valbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.ble.event.AtteEvent;
import app.ble.event.VoltageEvent;
import app.bluetooth.BluetoothSession;
import app.bluetooth.ConnectionFailure;
import app.bluetooth.SessionCallbacks;
import app.observers.StateMachine;
import app.protocol2.TimedEvent;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A SmartBat session: the licence gate before it connects, and the readings it sends on as events.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartBatSessionTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();

    @Test
    public void smartBatWithoutLicenceIsRefused() {
        // The supplier returns null, meaning no licence is known.
        ValbeVexConnection session = session("SmartBat-A1234", () -> null);

        // Starts the connect attempt. The gate's failure is reported at once, since the assertions
        // follow with no looping.
        session.setAutoReconnect(true);

        assertEquals(List.of(ConnectionFailure.Unauthorized), recorder.failures);
        // Checks that the failure names this session and not another one.
        assertSame(session, recorder.failedSession);
    }

    @Test
    public void licensedOrOtherBatteriesPassTheGate() {
        // The address is invalid, so a session that passes the gate is then rejected by the base.
        session("SmartBat-A1234", () -> Boolean.TRUE).setAutoReconnect(true);
        // FALSE with a name other than SmartBat still passes the gate; only the address rejection
        // follows.
        session("Battery-7", () -> Boolean.FALSE).setAutoReconnect(true);

        // Two Rejected and no Unauthorized show that both sessions got past the gate.
        assertEquals(List.of(ConnectionFailure.Rejected, ConnectionFailure.Rejected), recorder.failures);
    }

    @Test
    public void readingsAreSentOnAsTimedEvents() {
        BatteryEventForwarder forwarder = new BatteryEventForwarder(
                session("SmartBat-B1234", () -> Boolean.TRUE), device("SmartBat-B1234"));
        forwarder.setDownstream(recorder);

        // A WordReading of 13100 becomes a VoltageEvent of 13100 mV, recorded first because events
        // keep the order of the emit calls.
        forwarder.emitVoltage(null, readings.WordReading.builder().value(13100).build());
        forwarder.emitRemainingTime(null, readings.WordValueReading.builder().value(95).build());

        assertEquals(13100, ((VoltageEvent) recorder.events.get(0)).getMillivolts());
        // The WordValueReading of 95 comes out as an AtteEvent of 95 minutes.
        assertEquals(95, ((AtteEvent) recorder.events.get(1)).getMinutes());
    }

    private ValbeVexConnection session(String name, java.util.function.Supplier<Boolean> licence) {
        ValbeVexConnection session = new ValbeVexConnection(context, name, device(name), new NoStates(), licence);
        session.setListener(recorder);
        return session;
    }

    /**
     * Every member returns a fixed value except the name. The identifier is null and the address
     * is not a valid Bluetooth address.
     */
    private static PhysicalDevice device(String name) {
        return new PhysicalDevice() {
            @Override
            public DeviceIdentifier identifier() {
                return null;
            }

            @Override
            public PhysicalDeviceType type() {
                return PhysicalDeviceType.ValbeVex;
            }

            @Override
            public String deviceAddress() {
                return "not-an-address";
            }

            @Override
            public String getName() {
                return name;
            }
        };
    }

    /**
     * Keeps every failure in order and the session of the latest one, so a test can check both the
     * reasons and which session failed.
     */
    private static final class Recorder implements SessionCallbacks {
        final List<ConnectionFailure> failures = new ArrayList<>();
        final List<TimedEvent> events = new ArrayList<>();
        BluetoothSession failedSession;

        @Override
        public void onFailure(BluetoothSession session, ConnectionFailure reason) {
            failedSession = session;
            failures.add(reason);
        }

        @Override
        public void onConnected(BluetoothSession session) {
        }

        @Override
        public void onDisconnected(BluetoothSession session) {
        }

        @Override
        public void send(TimedEvent event) {
            events.add(event);
        }

        @Override
        public void sendAll(TimedEvent... events) {
            // Goes through send one event at a time, so a batch lands in the list in its given
            // order.
            for (TimedEvent event : events) {
                send(event);
            }
        }
    }

    /**
     * openSession completes at once, isReady is always TRUE, listeners are ignored and the state
     * is 0, so the session never waits on a state machine.
     */
    private static final class NoStates implements StateMachine {
        @Override
        public io.reactivex.Completable openSession(int hardwareAddress) {
            return io.reactivex.Completable.complete();
        }

        @Override
        public Boolean isReady() {
            return Boolean.TRUE;
        }

        @Override
        public void addStateListener(StateListener listener) {
        }

        @Override
        public void removeStateListener(StateListener listener) {
        }

        @Override
        public int getState() {
            return 0;
        }
    }
}
