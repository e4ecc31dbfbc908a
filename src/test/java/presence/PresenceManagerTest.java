/*
 * Wires a PresenceManager to fakes in which the session registry answers getSession with the PIR
 * and captures the EventSink passed as the second argument of notifyUpdated. A listener collects
 * the id of each changed device. Two voltage events, at 2699 and 2700 mV, go through the captured
 * sink, and the device state is read after each.
 */
package presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ble.event.VoltageEvent;
import app.connection.SessionRegistry;
import app.device.attributes.Session;
import app.device.attributes.Timer;
import app.devices2.DeviceRegistry;
import app.observers.StateMachine;
import app.protocol2.DataEntry;
import app.protocol2.EventSink;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import devices.model.RefreshInterval;
import devices.model.ScheduledDevice;
import devices.model.ZalrevelPirDevice;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import testsupport.Fakes;

/**
 * A PIR's voltage reading over its session updates its presence state and tells the listeners;
 * under 2700 mV the PIR counts as low on battery.
 */
public class PresenceManagerTest {

    private final List<String> changed = new ArrayList<>();
    /**
     * Stays null until start makes the manager call notifyUpdated.
     */
    private EventSink sink;

    @Test
    public void pirVoltageUpdatesItsStateAndLowBatteryFlag() {
        ZalrevelPirDevice pir = ZalrevelPirDevice.builder().withIdentifier("pir-1")
                .withHost(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(5L))
                        .deviceAddress("AA:BB:CC:DD:EE:05").type(PhysicalDeviceType.ZalrevelPir).build())
                .build();
        PresenceManager manager = new PresenceManager(
                Fakes.proxy(SessionRegistry.class, (name, args) -> {
                    if (name.equals("notifyUpdated")) {
                        sink = (EventSink) args[1];
                    }
                    return name.equals("getSession") ? pir : null;
                }),
                Fakes.proxy(devices.model.DeviceRegistry.class, null),
                Fakes.proxy(ScheduledDevice.class, (name, args) ->
                        name.equals("getInterval") ? RefreshInterval.FiveMinutes : null),
                Fakes.proxy(Session.class, null), Fakes.proxy(Timer.class, null),
                Fakes.proxy(StateMachine.class, null), Runnable::run);
        manager.addListener(changed::add);
        manager.start();
        // One origin record serves as the source of both events.
        DataEntry origin = DataEntry.LogEntry.fromRecord(1, pir);

        // One below the bound, so the PIR is low; read at once because the next event replaces the
        // state.
        sink.send(new VoltageEvent(origin, 1000L, 2699));
        boolean low = manager.getDevice("pir-1").isLowBattery();
        // Exactly 2700 is not low, so the bound is strict; the event's time, 2000, becomes the
        // state's duration.
        sink.send(new VoltageEvent(origin, 2000L, 2700));
        DeviceState normal = manager.getDevice("pir-1");

        // One listener call per event.
        assertEquals(List.of("pir-1", "pir-1"), changed);
        assertTrue(low);
        assertFalse(normal.isLowBattery());
        assertEquals(2700, normal.getVoltage());
        assertEquals(2000L, normal.getDuration());
    }
}
