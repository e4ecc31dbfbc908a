/*
 * Runs BatteryBleDevice sessions against SmartLiStandIn, a simulated BMS whose registers array the
 * tests inspect after each call. connect switches the BMS on, builds the session with a
 * DeviceCallback fake and records events through SessionRecorder. It then waits until the session
 * is ready and clears the events. Each test subscribes to one session operation with a
 * TestObserver and loops until that observer terminates before checking the result, the registers
 * and the recorded events. The tests cover writing four limits, reading status and cells, writing
 * and reading back one value, a reply with a bad checksum, and an exclusive hold that refuses a
 * second caller.
 */
package bms.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarex.btbattery.bluetooth.impl.BluetoothStateMonitor;
import com.gallarex.btbattery.stubs.ble.SmartLiStandIn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.stream.Collectors;

import app.ble.event.ConfigInProgressEvent;

import app.ble.event.StateOfChargeEvent;
import app.ble.event.VoltageEvent;
import app.ble.event.VoltagesEvent;
import app.event.visit.TemperatureArrayEvent;
import app.event.visit.TemperatureQuadEvent;
import app.protocol2.TimedEvent;
import app.reflect.Temperature;
import app.thermal.DeviceCallback;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Fakes;
import testsupport.Looping;
import testsupport.SessionRecorder;

/**
 * A SmartLi BMS session on the stand-in BMS: status, cells and limits go through the app's own
 * frames and parsers.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartLiLinkTest {

    /**
     * Every event the session reports, in arrival order.
     */
    private final List<TimedEvent> events = new ArrayList<>();
    private final SmartLiStandIn bms = new SmartLiStandIn("C0:00:00:00:01:01", "smartLi-12345");

    @Test
    public void writingTheLimitsChangesTheBmsSettings() {
        BatteryBleDevice session = connect();

        // Each limit lands in its register as tenths with the fraction cut off: 3.65 gives 36,
        // 2.55 gives 25, 3.45 gives 34 and 3.05 gives 30.
        TestObserver<Void> write = session.writeDeviceLimits(Temperature.fromKelvin(3.65f),
                Temperature.fromKelvin(2.55f), Temperature.fromKelvin(3.45f), Temperature.fromKelvin(3.05f)).test();
        Looping.until(write::isTerminated);

        write.assertComplete();
        assertEquals(36, bms.registers[0x1A]);
        assertEquals(25, bms.registers[0x1B]);
        assertEquals(34, bms.registers[0x1E]);
        assertEquals(30, bms.registers[0x1F]);
        // After the write the BMS is out of factory mode, and the session has reported a
        // TemperatureQuadEvent.
        assertTrue(!bms.factoryMode && events.stream().anyMatch(e -> e instanceof TemperatureQuadEvent));
    }

    @Test
    public void deviceInfoReportsTheBmsStatusAndCells() {
        BatteryBleDevice session = connect();
        events.clear();

        TestObserver<Void> read = session.readDeviceInfo().test();
        Looping.until(read::isTerminated);

        read.assertComplete();
        // The pack voltage is the sum of the four cells checked below: 3321 + 3319 + 3322 + 3318 =
        // 13280.
        assertEquals(13280, first(VoltageEvent.class).getMillivolts());
        assertEquals(81, first(StateOfChargeEvent.class).getPercent());
        assertEquals(List.of(3321, 3319, 3322, 3318), first(VoltagesEvent.class).getVoltages());
        // Compared with a tolerance of 0.01 because the kelvin value is a float.
        assertEquals(299.15f, first(TemperatureArrayEvent.class).getMaximum().getKelvin(), 0.01f);
    }

    @Test
    public void underVoltageIsWrittenAndReadBack() {
        BatteryBleDevice session = connect();

        // The value 2650 is written to register 0x26 and then comes back as the one value of
        // readHistoryData.
        TestObserver<Void> write = session.readCellData(2650).test();
        Looping.until(write::isTerminated);
        TestObserver<Object> read = session.readHistoryData().test();
        Looping.until(read::isTerminated);

        write.assertComplete();
        assertEquals(2650, bms.registers[0x26]);
        read.assertValue(2650);
    }

    @Test
    public void replyWithABadChecksumFailsTheWrite() {
        BatteryBleDevice session = connect();
        bms.garble = 1;

        TestObserver<Void> write = session.writeDeviceLimits(Temperature.fromKelvin(3.65f),
                Temperature.fromKelvin(2.55f), Temperature.fromKelvin(3.45f), Temperature.fromKelvin(3.05f)).test();
        Looping.until(write::isTerminated);

        // The checksum failure surfaces as an IOException, and register 0x1B still holds 2781
        // rather than 25.
        write.assertError(IOException.class);
        assertEquals(2781, bms.registers[0x1B]);
    }

    @Test
    public void secondExclusiveHoldFailsWithoutEndingTheFirst() {
        BatteryBleDevice session = connect();
        // The first subscriber holds the session until it is disposed.
        TestObserver<Void> first = session.readStatusData().test();

        // A second hold fails at once with IllegalStateException while the first is still active.
        session.readStatusData().test().assertError(IllegalStateException.class);
        first.dispose();

        // Exactly one true, then one false: the refused call neither reported progress nor ended
        // the first hold, and disposing the first hold ended it.
        assertEquals(List.of(true, false), events.stream().filter(e -> e instanceof ConfigInProgressEvent)
                .map(e -> ((ConfigInProgressEvent) e).isConfigInProgress()).collect(Collectors.toList()));
    }

    private BatteryBleDevice connect() {
        bms.switchOn();
        BluetoothPhysicalDevice device = BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(2))
                .deviceAddress(bms.address).name(bms.name).type(PhysicalDeviceType.SmartLiBms).build();
        // findPosition answers empty; other callback methods answer null.
        DeviceCallback positions = Fakes.proxy(DeviceCallback.class,
                (name, args) -> name.equals("findPosition") ? OptionalInt.empty() : null);
        BatteryBleDevice session = new BatteryBleDevice(RuntimeEnvironment.getApplication(), bms.name, device,
                new BluetoothStateMonitor(RuntimeEnvironment.getApplication()), positions);
        session.attachListener(new SessionRecorder(events, new ArrayList<>()));
        session.setAutoReconnect(true);
        Looping.until(session::isReady);
        // Drops the events from connecting, so each test's assertions see only what its own
        // operations produce.
        events.clear();
        return session;
    }

    private <T> T first(Class<T> type) {
        // Throws NoSuchElementException when no event of that type was recorded, which fails the
        // test.
        return events.stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }
}
