/*
 * Runs PeldevikDataCollector.send on single events and checks what reaches the record writer. The
 * collector gets lambdas that map every entry to one controller, accept every device and return
 * the test's writer, so each event goes on to the write step. For the energy messages, the writer
 * is a ValueWriter proxy that stores each writeInt value under its slot number in written. For the
 * Boost, the writer is an AttributeDataAccumulator, and its sealed records come out through a
 * PublishSubject that a TestObserver watches.
 */
package app.device2;

import static org.junit.Assert.assertEquals;

import app.braromex.ControllerService;
import app.braromex.PeldevikController;
import app.connection.SessionRegistry;
import app.device.attributes.ExtendedRecord;
import app.device.attributes.HistoricalData;
import app.events2.MultiEvent;
import app.events.ModelEvent;
import app.protocol2.DataEntry;
import app.reflect.DeviceState;
import app.reflect.ElectricValues;
import app.reflect.Temperature;
import app.stats.StatsHandler;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.TestScheduler;
import io.reactivex.subjects.PublishSubject;
import model.AssociationId;

import org.junit.Test;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import testsupport.Fakes;

/**
 * The realtime upload of a Peldevik controller: each energy message fills the record's voltage,
 * current and power slots of its part, as the server names them (battery 7, 8, 9; load 4, 5, 6;
 * panel 10, 11, 12). A Boost's status sample fills its own record.
 */
public class PeldevikDataCollectorTest {

    /**
     * Maps slot number to value. JUnit makes a new instance of the class for each test, so the map
     * starts empty every time.
     */
    private final Map<Integer, Object> written = new HashMap<>();

    /**
     * Builds a fresh collector and sends one Peldevik energy message for the given part, with
     * current 12, voltage 13200 and 158 as the third value. Each writeInt lands in written.
     */
    private void send(int part) {
        BluetoothPhysicalDevice physical = BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(3L))
                .deviceAddress("00:11:22:33:44:55").name("Peldevik").type(PhysicalDeviceType.Peldevik).build();
        PeldevikController controller = PeldevikController.builder().identifier("controller-1").host(physical).build();
        ValueWriter writer = Fakes.proxy(ValueWriter.class, (name, args) -> {
            if (name.equals("writeInt")) {
                // args[0] is the slot and args[2] the value; args[1] is not kept.
                written.put((Integer) args[0], args[2]);
            }
            return null;
        });
        // The first three arguments are the entry-to-controller lookup, the device filter and the
        // writer source, and each one answers the same way for every input.
        PeldevikDataCollector collector = new PeldevikDataCollector(entry -> controller, device -> true,
                device -> writer, Fakes.proxy(SessionRegistry.class, null), Fakes.proxy(ControllerService.class, null),
                Fakes.proxy(StatsHandler.class, null), Fakes.proxy(DeviceState.class, null));

        collector.send(new ModelEvent(DataEntry.LogEntry.create(1, physical, controller), 1000L,
                ElectricValues.create(12, 13200, 158), part));
    }

    @Test
    public void theBatteryPartFillsTheBatterySlots() {
        // Part 0 is the battery. Voltage goes to slot 7, current to 8 and the third value to 9, so
        // current and voltage swapped in the collector would put 12 in slot 7.
        send(0);

        assertEquals(13200, written.get(7));
        assertEquals(12, written.get(8));
        assertEquals(158, written.get(9));
    }

    @Test
    public void thePanelPartFillsThePanelSlots() {
        // Part 2 is the panel: the same three values move to slots 10, 11 and 12.
        send(2);

        assertEquals(13200, written.get(10));
        assertEquals(12, written.get(11));
        assertEquals(158, written.get(12));
    }

    @Test
    public void theBoostsStatusSampleFillsItsRecord() {
        BluetoothPhysicalDevice physical = BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(4L))
                .deviceAddress("00:11:22:33:44:66").name("M-4820CUK").type(PhysicalDeviceType.PeldevikBoost).build();
        PeldevikController boost = PeldevikController.builder().identifier("boost-1").host(physical).build();
        // The TestObserver subscribes before anything is sent, so it receives the first sealed
        // record.
        PublishSubject<HistoricalData> sealed = PublishSubject.create();
        TestObserver<HistoricalData> uploads = sealed.test();
        // The app's accumulator for a Boost, whose records are ExtendedRecords.
        AttributeDataAccumulator record = new AttributeDataAccumulator(sealed, (timestamp, partial) -> HistoricalData.builder()
                .uniqueId(AssociationId.valueOf(4)).timestamp(timestamp).isPartial(partial).data(new ExtendedRecord()).build(),
                ExtendedRecord::new, () -> null, AttributeDataAccumulator.Options.builder()
                .setAutoSealingDuration(Duration.ofSeconds(7)).build(), new TestScheduler());
        // Here the writer source returns the accumulator, so the status sample is written into an
        // ExtendedRecord and not through a ValueWriter.
        PeldevikDataCollector collector = new PeldevikDataCollector(entry -> boost, device -> true,
                device -> record, Fakes.proxy(SessionRegistry.class, null), Fakes.proxy(ControllerService.class, null),
                Fakes.proxy(StatsHandler.class, null), Fakes.proxy(DeviceState.class, null));

        // The MultiEvent carries 85, 2, 25 °C, 129 and 186; the test checks only the 2 and the
        // temperature.
        collector.send(new MultiEvent(DataEntry.LogEntry.create(1, physical, boost), 1000L, 85, 2,
                Temperature.fromCelsius(25f), 129, 186));
        // Auto-sealing is set to seven seconds on a TestScheduler that the test never advances, so
        // this call is what publishes the record.
        record.forceSeal();

        ExtendedRecord sample = (ExtendedRecord) uploads.values().get(0).getData();
        // Reading 6 holds the temperature, compared within 0.01 °C, and int 5 holds the 2 from the
        // event.
        assertEquals(25f, sample.getReading(6).toCelsius(), 0.01f);
        assertEquals(2, sample.getInt(5));
    }
}
