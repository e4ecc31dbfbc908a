package app.voltmeter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallarex.btbattery.bluetooth.impl.BluetoothStateMonitor;
import com.gallarex.btbattery.stubs.ble.VoltmeterStandIn;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ble.event.SignalEvent;
import app.ble.event.VoltageEvent;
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
 * A voltmeter session on the stand-in voltmeter: encrypted samples become voltage events.
 */
@RunWith(RobolectricTestRunner.class)
public class VoltmeterLinkTest {

    /**
     * Every timed event the session reports, in arrival order.
     */
    private final List<TimedEvent> events = new ArrayList<>();
    private final VoltmeterStandIn voltmeter = new VoltmeterStandIn("C0:00:00:00:04:01", "Battery Monitor");

    @Test
    public void samplesBecomeVoltageEvents() {
        connect();

        // Sampled until the app, once subscribed, takes one; none is in flight once it has.
        sampleUntil(() -> count(VoltageEvent.class) == 1);
        voltmeter.millivolts = 11980;
        voltmeter.sample();
        // Waits for the second sample's voltage and signal events alike, so neither is still
        // pending when the values are read.
        Looping.until(() -> count(VoltageEvent.class) == 2 && count(SignalEvent.class) == 2);

        // 12640 comes from the first sample, taken before millivolts was changed.
        assertEquals(List.of(12640, 11980), events.stream().filter(e -> e instanceof VoltageEvent)
                .map(e -> ((VoltageEvent) e).getMillivolts()).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void samplesUnderAnotherKeyAreDropped() {
        connect();
        // Set after connecting, so the session connects normally and only the samples that follow
        // are encrypted under a key it does not hold.
        voltmeter.key = "ANOTHER_KEY_0123".getBytes(StandardCharsets.US_ASCII);

        // A signal event shows a sample arrived, which makes the absence of voltage events
        // meaningful.
        sampleUntil(() -> count(SignalEvent.class) == 1);

        assertTrue(events.stream().noneMatch(e -> e instanceof VoltageEvent));
    }

    private void connect() {
        voltmeter.switchOn();
        BluetoothPhysicalDevice device = BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(5))
                .deviceAddress(voltmeter.address).name(voltmeter.name).type(PhysicalDeviceType.Voltmeter).build();
        VoltmeterDevice session = new VoltmeterDevice(RuntimeEnvironment.getApplication(), voltmeter.name, device,
                new BluetoothStateMonitor(RuntimeEnvironment.getApplication()));
        // The recorder's second list receives whatever else the session reports; only the events
        // list is checked.
        session.setListener(new SessionRecorder(events, new ArrayList<>()));
        session.setAutoReconnect(true);
        Looping.until(session::isReady);
    }

    private void sampleUntil(BooleanSupplier taken) {
        // The condition is checked before each sample, so no further sample is sent once it holds.
        Looping.until(() -> {
            if (taken.getAsBoolean()) {
                return true;
            }
            voltmeter.sample();
            return false;
        });
    }

    private long count(Class<?> type) {
        // Counts by runtime type, so subclasses of the given type count too.
        return events.stream().filter(type::isInstance).count();
    }
}
