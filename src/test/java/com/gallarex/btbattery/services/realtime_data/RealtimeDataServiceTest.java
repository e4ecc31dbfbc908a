/*
 * Feeds two polls of the same SmartLi battery reading into a RealtimeDataService and checks what
 * its event sink, its target, and its DataStore and DeviceCallbacks fakes receive. The store fake
 * hands out one entry for the device, with no poll result, and logs each updateRemoteId call with
 * the id it is given. The tracker fake logs every method name into the same calls list, so the
 * list shows the order across the target, the store and the tracker. The sink records the set of
 * event classes in each sendAll batch and requires three events per batch.
 */
package com.gallarex.btbattery.services.realtime_data;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import app.ble.event.StateOfChargeEvent;
import app.ble.event.VoltageEvent;
import app.connection.EventSink;
import app.device.attributes.SmartLiAttributes;
import app.event.visit.TemperatureQuadEvent;
import app.protocol2.TimedEvent;
import app.reflect.Temperature;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import model.AssociationId;
import model.DataPollResult;
import remote.DataStore;
import remote.DeviceEntry;
import testsupport.Fakes;

import org.junit.Test;

/**
 * Server data into the app: a polled SmartLi battery's readings reach the event sinks as the app's
 * own events (the four temperatures as one event), the server id is kept, the device is tracked
 * again, and the targets hear of the device on its first poll only.
 */
public class RealtimeDataServiceTest {

    private final List<String> calls = new ArrayList<>();
    private final List<Set<Class<?>>> sent = new ArrayList<>();

    @Test
    public void polledReadingsReachTheSinksAsEvents() {
        PhysicalDevice battery = BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(5L))
                .deviceAddress("AA:BB:CC:DD:EE:05").type(PhysicalDeviceType.SmartLiBms).build();
        // The entry starts with no DataPollResult; the store fake returns this same entry on every
        // getOrCreateEntryForDevice call.
        DeviceEntry entry = DeviceEntry.create(AssociationId.valueOf(9), null, battery, true);
        DataStore store = Fakes.proxy(DataStore.class, (name, args) -> {
            if (name.equals("updateRemoteId")) {
                calls.add(name + " " + ((DataPollResult) args[1]).getValue());
            }
            return name.equals("getOrCreateEntryForDevice") ? entry : null;
        });
        DeviceCallbacks tracker = Fakes.proxy(DeviceCallbacks.class, (name, args) -> {
            calls.add(name);
            return null;
        });
        RealtimeDataService service = new RealtimeDataService(tracker, null, null,
                Fakes.proxy(RealtimeDataService.DataFilter.class, null), store);
        service.addSink(new app.protocol2.EventSink() {
            @Override
            public void send(TimedEvent event) {
                sendAll(event);
            }

            @Override
            public void sendAll(TimedEvent... events) {
                sent.add(Arrays.stream(events).map(Object::getClass).collect(Collectors.toSet()));
                // Three events per batch: voltage, state of charge, and one event that carries all
                // four temperatures.
                assertEquals(3, events.length);
            }
        });
        // The target logs the device id value, which gives "target 5" for this battery.
        EventSink.EventSinkTarget target = device -> calls.add("target " + device.identifier().getValue());
        service.addHandler(target);

        // The two polls carry the same remote id 41 and identical readings, 60_000 ms apart.
        service.onTransfer(battery, DataPollResult.of(41), reading(), 1_700_000_000_000L);
        service.onTransfer(battery, DataPollResult.of(41), reading(), 1_700_000_060_000L);

        // "target 5" appears only before the first poll's updates, while "updateRemoteId 41" and
        // "onResume" repeat for both polls.
        assertEquals(List.of("target 5", "updateRemoteId 41", "onResume", "updateRemoteId 41", "onResume"), calls);
        Set<Class<?>> events = Set.of(VoltageEvent.class, StateOfChargeEvent.class, TemperatureQuadEvent.class);
        assertEquals(List.of(events, events), sent);
    }

    private static SmartLiAttributes reading() {
        SmartLiAttributes values = new SmartLiAttributes();
        values.setInt(2, 13300);
        values.setInt(6, 87);
        // Keys 15 to 18 get 35 to 38 degrees Celsius, four distinct readings that are expected to
        // arrive together as one TemperatureQuadEvent.
        for (int key = 15; key <= 18; key++) {
            values.setReading(key, Temperature.fromCelsius(20 + key));
        }
        return values;
    }
}
