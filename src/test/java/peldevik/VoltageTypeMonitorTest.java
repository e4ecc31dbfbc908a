/*
 * Builds a VoltageTypeMonitor around one boost controller whose stored settings set system voltage
 * type 1. A fake session registry captures the event sink, and a device link returns a fresh
 * snapshot for every session it opens. Each reading pushes a signal event through that sink, and
 * the snapshot answers with the current minLevel and failures fields, so a test sets them before
 * each reading. Notifier calls and listener suggestions are recorded as text, and calls made
 * during start are cleared.
 */
package peldevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.ble.event.SignalEvent;
import app.braromex.ControllerStore;
import app.braromex.FaultCode;
import app.braromex.IntPair;
import app.braromex.PeldevikBoostSettings;
import app.braromex.PeldevikController;
import app.codec.DeviceLink;
import app.connection.SessionRegistry;
import app.device.sync.ControllerInfo;
import app.device.sync.SnapshotVisitor;
import app.protocol2.DataEntry;
import app.protocol2.EventSink;
import app.reflect.SignalStrength;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.DeviceRepository;
import device.PhysicalDeviceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;

import testsupport.Fakes;

/**
 * The system-voltage-type suggestion of a boost controller: while the controller reports a battery
 * alert and a minimum level in another voltage band than its set system voltage type, the other
 * type is suggested; the suggestion goes with the alert.
 */
public class VoltageTypeMonitorTest {

    private final List<String> heard = new ArrayList<>();
    private final List<Object> observed = new ArrayList<>();
    /**
     * Read by each snapshot when asked, not when the snapshot is built.
     */
    private int minLevel;
    private List<FaultCode> failures = Collections.emptyList();
    private EventSink events;
    private PeldevikController boost;
    private VoltageTypeMonitor monitor;

    private ControllerInfo snapshot() {
        // A one-element array lets the handler pass the proxy to the visitor, because the lambda
        // cannot refer to a local assigned from its own result.
        ControllerInfo[] self = new ControllerInfo[1];
        self[0] = Fakes.proxy(ControllerInfo.class, (name, args) -> {
            switch (name) {
                case "accept":
                    ((SnapshotVisitor) args[0]).visitController(self[0]);
                    return null;
                case "getSignalStrength":
                    return SignalStrength.HighSignal;
                case "getMinLevel":
                    return minLevel;
                case "getFailures":
                    // A copy, so the monitor keeps no reference to the test's list.
                    return new ArrayList<>(failures);
                default:
                    return null;
            }
        });
        return self[0];
    }

    @Before
    public void setUp() {
        boost = PeldevikController.builder()
                .identifier("b1")
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(8)).deviceAddress("AA:BB:CC:DD:EE:08")
                        .name("M-2420P").type(PhysicalDeviceType.PeldevikBoost).build())
                .build();
        ControllerStore store = Fakes.proxy(ControllerStore.class, (name, args) -> {
            if (name.equals("findFirstMatch")) {
                // System voltage type 1 is the set band that the monitor compares the minimum
                // level against.
                return Optional.of(PeldevikBoostSettings.builder().systemVoltageType(1).build());
            }
            return name.equals("findNamedKey") ? Optional.of(boost) : null;
        });
        SessionRegistry sessions = Fakes.proxy(SessionRegistry.class, (name, args) -> {
            if (name.equals("notifyUpdated")) {
                // The sink the monitor registers is kept, and reading() sends events through it.
                events = (EventSink) args[1];
            }
            return name.equals("getSession") ? boost : null;
        });
        DeviceLink controllers = Fakes.proxy(DeviceLink.class, (name, args) -> name.equals("openSession") ? snapshot() : null);
        PeldevikListener notifier = Fakes.proxy(PeldevikListener.class, (name, args) -> {
            // Records the method name, its first argument and its second argument when present,
            // e.g. "onSuggestionUpdated b1 BatteryLow".
            heard.add(name + " " + args[0] + (args.length > 1 ? " " + args[1] : ""));
            return null;
        });
        monitor = new VoltageTypeMonitor(sessions, store, Fakes.proxy(DeviceRepository.class, null), controllers, notifier);
        // Records each suggestion as "first->second", or null when one is removed.
        monitor.addListener((id, suggestion) -> observed.add(suggestion == null ? null : suggestion.getFirst() + "->" + suggestion.getSecond()));
        monitor.start();
        // Drops calls made during start, so tests see only the calls caused by readings.
        heard.clear();
    }

    private void reading() {
        // Every reading carries the same timestamp, 1L, and the assertions show that a repeated
        // identical reading produces no new call.
        events.send(new SignalEvent(DataEntry.PhysEntry.fromPhys(boost.getPhysicalDevice()), 1L, SignalStrength.HighSignal));
    }

    @Test
    public void otherVoltageTypeIsSuggestedWhileTheBatteryAlertLasts() {
        // A 24 V level without an alert suggests nothing.
        minLevel = 25000;
        reading();
        assertEquals(Collections.emptyList(), heard);

        // The same level with an alert added makes the monitor suggest type 2 instead of the set
        // type 1.
        failures = List.of(FaultCode.BatteryLow);
        reading();
        assertEquals(List.of("onSuggestionUpdated b1 BatteryLow"), heard);
        assertEquals(1, monitor.getSuggestion("b1").getFirst());
        assertEquals(2, monitor.getSuggestion("b1").getSecond());
        assertEquals(List.of("1->2"), observed);

        // The same reading again changes nothing; the alert gone drops the suggestion.
        reading();
        // Clearing the failures removes the suggestion, which shows as onSuggestionRemoved and a
        // null getSuggestion.
        failures = Collections.emptyList();
        reading();
        assertEquals(List.of("onSuggestionUpdated b1 BatteryLow", "onSuggestionRemoved b1"), heard);
        assertNull(monitor.getSuggestion("b1"));
    }

    @Test
    public void levelInTheSetBandSuggestsNothingEvenWithAnAlert() {
        // A level within the set type's band suggests nothing, even with BatteryOver reported.
        minLevel = 12800;
        failures = List.of(FaultCode.BatteryOver);
        reading();

        assertEquals(Collections.emptyList(), heard);
        assertNull(monitor.getSuggestion("b1"));
    }
}
