/*
 * Builds a PirMovementMonitor on fakes and the Robolectric PowerManager. The sessions fake keeps
 * the EventSink the monitor registers through notifyUpdated, and maps an event's physical device
 * back to its PIR by address. movement() sends a TimestampEvent straight into that sink, and the
 * tests check ShadowPowerManager's latest wake lock.
 */
package app.pir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.PowerManager;

import app.connection.SessionRegistry;
import app.protocol2.DataEntry;
import app.protocol2.EventSink;
import app.zalrevel.TimestampEvent;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import devices.model.DeviceStore;
import devices.model.ZalrevelPirDevice;

import io.reactivex.processors.PublishProcessor;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import testsupport.Fakes;

/**
 * Movement reported by a PIR turns the screen on, for PIRs set to do so and only from real
 * readings (not source 2).
 */
@RunWith(RobolectricTestRunner.class)
public class PirMovementMonitorTest {

    /**
     * pir-1 is set to wake the screen, pir-2 is not.
     */
    private final Map<String, ZalrevelPirDevice> pirs = new HashMap<>();
    /**
     * Null until start() makes the monitor call notifyUpdated; the sink is its second argument.
     */
    private EventSink events;

    /**
     * The address ends in the id's last character, "pir-1" giving "AA:BB:CC:DD:EE:01". This keeps
     * the hosts distinct for getSession's address match.
     */
    private PhysicalDevice host(String id) {
        return BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.of(id.hashCode()))
                .deviceAddress("AA:BB:CC:DD:EE:0" + id.charAt(id.length() - 1))
                .name("PIR")
                .type(PhysicalDeviceType.ZalrevelPir)
                .build();
    }

    @Before
    public void setUp() {
        pirs.put("pir-1", ZalrevelPirDevice.builder().withIdentifier("pir-1").withHost(host("pir-1")).withScreenFired(true).build());
        pirs.put("pir-2", ZalrevelPirDevice.builder().withIdentifier("pir-2").withHost(host("pir-2")).withScreenFired(false).build());
        SessionRegistry sessions = Fakes.proxy(SessionRegistry.class, (name, args) -> {
            if (name.equals("notifyUpdated")) {
                events = (EventSink) args[1];
            } else if (name.equals("getSession")) {
                // Returns the PIR whose host address equals the entry's physical device, or null
                // if none matches.
                PhysicalDevice origin = ((DataEntry.PhysEntry) args[0]).getPhys();
                for (ZalrevelPirDevice pir : pirs.values()) {
                    if (pir.getPhysicalDevice().deviceAddress().equals(origin.deviceAddress())) {
                        return pir;
                    }
                }
            }
            return null;
        });
        DeviceStore store = Fakes.proxy(DeviceStore.class,
                (name, args) -> name.equals("findDevice") ? Optional.ofNullable(pirs.get((String) args[0])) : null);
        // No primary profile, and a fresh processor that never emits.
        app.reflect.DeviceState scope = Fakes.proxy(app.reflect.DeviceState.class, (name, args) -> {
            if (name.equals("findPrimary")) {
                return Optional.empty();
            }
            return name.equals("getSubject") ? PublishProcessor.create() : null;
        });
        PowerManager power = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        new PirMovementMonitor(sessions, store, scope, power).start();
        // Clears any wake lock recorded before the test, so a lock seen afterwards comes from the
        // test's own events.
        ShadowPowerManager.reset();
    }

    private void movement(String pir, int source) {
        // The source number and the PIR's physical device go into the entry; the event's time is
        // 1.
        events.send(new TimestampEvent(DataEntry.PhysEntry.create(source, pirs.get(pir).getPhysicalDevice()), 1L, null));
    }

    @Test
    public void movementOfAPirSetToWakeTurnsTheScreenOn() {
        movement("pir-1", 1);

        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull(lock);
        assertEquals("sb-mc:movement", org.robolectric.Shadows.shadowOf(lock).getTag());
    }

    @Test
    public void otherPirsAndSourceTwoLeaveTheScreenAlone() {
        movement("pir-2", 1);
        // pir-2 is not set to wake, and pir-1's event has source 2; the test expects no wake lock
        // from either.
        movement("pir-1", 2);

        assertNull(ShadowPowerManager.getLatestWakeLock());
    }
}
