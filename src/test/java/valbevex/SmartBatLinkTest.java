/*
 * Tests ValbeVexConnection against a SmartBatStandIn battery. Each test switches the battery on
 * and connects through connect(), which loops the test until the session is ready. It then starts
 * readCellVoltages and loops until the returned Completable ends. Readings reach the events list
 * through a SessionRecorder, and first() picks the earliest event of a type from that list.
 */
package valbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarex.btbattery.bluetooth.impl.BluetoothStateMonitor;
import com.gallarex.btbattery.stubs.ble.SmartBatStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import app.ble.event.CurrentEvent;
import app.ble.event.StateOfChargeEvent;
import app.ble.event.VoltageEvent;
import app.ble.event.VoltagesEvent;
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
 * A SmartBat session on the stand-in battery: requests go out under the cipher of the name, the
 * battery's ciphered replies come back as readings.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartBatLinkTest {

    /**
     * Filled by the session's recorder and read by first(). JUnit makes a new instance for each
     * test, so each test starts with an empty list.
     */
    private final List<TimedEvent> events = new ArrayList<>();

    @Test
    public void sessionReadsTheBatteryMeasurements() {
        SmartBatStandIn battery = new SmartBatStandIn("C0:00:00:00:00:01", "SmartBat-A1234");
        ValbeVexConnection session = connect(battery, battery.name);

        TestObserver<Void> read = session.readCellVoltages(
                List.of(MeasurementType.Voltage, MeasurementType.StateOfCharge, MeasurementType.Amperage)).test();
        Looping.until(read::isTerminated);

        read.assertComplete();
        assertEquals(13200, first(VoltageEvent.class).getMillivolts());
        assertEquals(87, first(StateOfChargeEvent.class).getPercent());
        assertEquals(-1500, first(CurrentEvent.class).getMilliamps());
    }

    @Test
    public void typeBBatteryAlsoSendsItsCellVoltages() {
        SmartBatStandIn battery = new SmartBatStandIn("C0:00:00:00:00:02", "SmartBat-B0077");
        // Sets the current the battery reports, which the read must bring back as 2500 mA.
        battery.amperage = 2500;
        ValbeVexConnection session = connect(battery, battery.name);

        // Only amperage is asked for, yet the B battery's reply also yields the four cell voltages
        // checked below.
        TestObserver<Void> read = session.readCellVoltages(List.of(MeasurementType.Amperage)).test();
        Looping.until(read::isTerminated);

        assertEquals(2500, first(CurrentEvent.class).getMilliamps());
        assertEquals(List.of(3301, 3299, 3302, 3298), first(VoltagesEvent.class).getVoltages());
    }

    @Test
    public void repliesUnderAnotherKeyAreDropped() {
        // The app knows the battery under a name whose key is not the battery's own.
        SmartBatStandIn battery = new SmartBatStandIn("C0:00:00:00:00:03", "SmartBat-A1234");
        ValbeVexConnection session = connect(battery, "SmartBat-A1235");

        TestObserver<Void> read = session.readCellVoltages(List.of(MeasurementType.Voltage)).test();
        Looping.until(read::isTerminated);

        // Exactly one write shows the request went out. The reply under the other key produces no
        // VoltageEvent, and the test checks only that.
        assertEquals(1, battery.writes);
        assertTrue(events.stream().noneMatch(e -> e instanceof VoltageEvent));
    }

    @Test
    public void silentTypeBBatteryFailsTheCellReadWithATimeout() {
        SmartBatStandIn battery = new SmartBatStandIn("C0:00:00:00:00:04", "SmartBat-B0077");
        ValbeVexConnection session = connect(battery, battery.name);
        // Silenced after connecting, so the link itself comes up and only the cell read meets no
        // answer.
        battery.answering = false;

        TestObserver<Void> read = session.readCellVoltages(List.of(MeasurementType.Voltage)).test();
        Looping.until(read::isTerminated);

        // With no reply, the read's Completable ends in a TimeoutException instead of completing.
        read.assertError(TimeoutException.class);
    }

    private ValbeVexConnection connect(SmartBatStandIn battery, String knownName) {
        battery.switchOn();
        // The name given here may differ from battery.name, which is how
        // repliesUnderAnotherKeyAreDropped sets up the key mismatch.
        BluetoothPhysicalDevice device = BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(1))
                .deviceAddress(battery.address).name(knownName).type(PhysicalDeviceType.ValbeVex).build();
        // A licence supplier of TRUE lets the session past the licence gate.
        ValbeVexConnection session = new ValbeVexConnection(RuntimeEnvironment.getApplication(), knownName, device,
                new BluetoothStateMonitor(RuntimeEnvironment.getApplication()), () -> Boolean.TRUE);
        session.setListener(new SessionRecorder(events, new ArrayList<>()));
        // Turning on auto-reconnect is what starts the connection attempt; isReady is then polled
        // until the link is up.
        session.setAutoReconnect(true);
        Looping.until(session::isReady);
        return session;
    }

    private <T> T first(Class<T> type) {
        // orElseThrow fails the test with NoSuchElementException when no event of that type was
        // recorded.
        return events.stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }
}
