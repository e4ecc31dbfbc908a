/*
 * Feeds one raw hub frame through FrameDecoder and MessageParser into HubSessionCallbacks whose
 * device table maps handle 3 to a battery. It checks the four events the listener's sendAll
 * receives and that they are tied to that battery.
 */
package app.ble.multiplexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.collection.SparseArrayCompat;

import app.ble.event.CurrentEvent;
import app.ble.event.VoltageEvent;
import app.event.visit.FlagEvent;
import app.event.visit.StateEvent;
import app.hub.HubPhysicalDevice;
import app.protocol.message.MessageParser;
import app.protocol2.DataEntry;
import app.protocol2.TimedEvent;
import device.BluetoothPhysicalDevice;
import device.DeviceCategory;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import message.FrameDecoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import testsupport.Fakes;

/**
 * A hub's event frame names a child device by its handle; the session turns it into that child's
 * events for the listener.
 */
public class HubEventsTest {

    /**
     * Every event passed to the listener's sendAll, in arrival order.
     */
    private final List<TimedEvent> events = new ArrayList<>();

    @Test
    public void batteryFrameBecomesEventsOfTheHandlesDevice() {
        HubPhysicalDevice battery = new HubPhysicalDevice("battery-1", DeviceCategory.Battery);
        HubSessionCallbacks callbacks = new HubSessionCallbacks(Fakes.proxy(ControllerApi.class, null),
                BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(1L))
                        .deviceAddress("AA:BB:CC:DD:EE:01").type(PhysicalDeviceType.Multiplexer).build());
        // Handle 3 matches the frame's first byte, so the session resolves the frame to this
        // battery.
        SparseArrayCompat<Object> table = new SparseArrayCompat<>();
        table.put(3, battery);
        callbacks.restoreDevices(table);
        callbacks.setListener(Fakes.proxy(ControllerApi.Listener.class, (name, args) -> {
            if (name.equals("sendAll")) {
                events.addAll(Arrays.asList((TimedEvent[]) args[0]));
            }
            return null;
        }));

        // handle 3, code 1: mode 12, 1500 as little-endian int, flags with bit 0 only
        byte[] frame = {3, 1, 12, (byte) 0xDC, 0x05, 0, 0, 1, 0};
        // The decoder hands each message's handle, code and payload to the lambda; the parser must
        // accept it, or the assertion fails inside the callback.
        boolean decoded = new FrameDecoder().decodeFrame(frame, (handle, code, payload) ->
                assertTrue(new MessageParser().parseFrameMessage(handle, code, payload, callbacks)));

        assertTrue(decoded);
        assertEquals(4, events.size());
        // The first event's origin is a log entry whose log is the very battery object from the
        // table.
        assertSame(battery, ((DataEntry.LogEntry) events.get(0).getOrigin()).getLog());
        assertEquals(12, ((VoltageEvent) events.get(0)).getMillivolts());
        assertEquals(1500, ((CurrentEvent) events.get(1)).getMilliamps());
        // With only flag bit 0 set, the state event reports its flag and the flag event does not.
        assertTrue(((StateEvent) events.get(2)).isFlag());
        assertFalse(((FlagEvent) events.get(3)).isFlag());
    }
}
