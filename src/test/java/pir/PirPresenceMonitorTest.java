/*
 * Builds a PirPresenceMonitor over fakes: a presence registry that captures its listeners and
 * reports low battery according to the lowBattery field, a store that lists and finds the single
 * PIR, a notifier that logs "post" or "remove" with the id, and a scope whose subject is a
 * processor that never emits here. The log is cleared after start, so only reactions to later
 * readings are checked. Each reading is made by setting the flag and firing the captured listener
 * by hand.
 */
package pir;

import static org.junit.Assert.assertEquals;

import app.devices2.DeviceRegistry;
import app.pir.PirNotifier;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import devices.model.DeviceStore;
import devices.model.ZalrevelPirDevice;

import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.junit.Test;

import presence.DeviceState;

import testsupport.Fakes;

/**
 * The PIR battery-voltage warning: posted once while a PIR's battery is low, withdrawn when it
 * recovers, and on the warning's recheck action withdrawn until the next reading decides again.
 */
public class PirPresenceMonitorTest {

    /**
     * Notifier calls in order, as "post <id>" or "remove <id>".
     */
    private final List<String> warnings = new ArrayList<>();
    /**
     * Read on every isLowBattery call, so flipping it changes the next reading without new fakes.
     */
    private boolean lowBattery;

    @Test
    public void lowBatteryWarningFollowsTheReadingsAndTheRecheck() {
        ZalrevelPirDevice pir = ZalrevelPirDevice.builder().withIdentifier("pir-1")
                .withHost(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(4)).deviceAddress("AA:BB:CC:DD:EE:04")
                        .name("PIR").type(PhysicalDeviceType.ZalrevelPir).build())
                .build();
        List<DeviceRegistry.Listener> presenceListeners = new ArrayList<>();
        DeviceRegistry presence = Fakes.proxy(DeviceRegistry.class, (name, args) -> {
            if (name.equals("addListener")) {
                presenceListeners.add((DeviceRegistry.Listener) args[0]);
            }
            // isLowBattery answers TRUE only while the flag is set; otherwise Fakes falls back to
            // false.
            return name.equals("getDevice")
                    ? Fakes.proxy(DeviceState.class, (n, a) -> n.equals("isLowBattery") && lowBattery ? Boolean.TRUE : null)
                    : null;
        });
        DeviceStore store = Fakes.proxy(DeviceStore.class, (name, args) -> {
            if (name.equals("listDevices")) {
                return new ArrayList<>(Collections.singletonList(pir));
            }
            // Only "pir-1" is found; any other id gets the empty Optional default.
            return name.equals("findDevice") && "pir-1".equals(args[0]) ? Optional.of(pir) : null;
        });
        PirNotifier notifier = new PirNotifier() {
            @Override
            public void postNotification(String id) {
                warnings.add("post " + id);
            }

            @Override
            public void removeNotification(String id) {
                warnings.add("remove " + id);
            }
        };
        PublishProcessor<Object> scopeChanges = PublishProcessor.create();
        app.reflect.DeviceState scope = Fakes.proxy(app.reflect.DeviceState.class, (name, args) -> {
            if (name.equals("findPrimary")) {
                return Optional.empty();
            }
            return name.equals("getSubject") ? scopeChanges : null;
        });
        PirPresenceMonitor monitor = new PirPresenceMonitor(presence, store, notifier, scope);
        monitor.start();
        // Drops whatever start itself posted or removed.
        warnings.clear();

        lowBattery = true;
        presenceListeners.get(0).onStateChanged("pir-1");
        // A second low reading posts nothing more, since the warning is already shown.
        presenceListeners.get(0).onStateChanged("pir-1");
        assertEquals(List.of("post pir-1"), warnings);

        // The recheck removes the warning, and the next low reading posts it again.
        monitor.onPirLost("pir-1");
        presenceListeners.get(0).onStateChanged("pir-1");
        assertEquals(List.of("post pir-1", "remove pir-1", "post pir-1"), warnings);

        lowBattery = false;
        // A normal reading withdraws the shown warning.
        presenceListeners.get(0).onStateChanged("pir-1");
        assertEquals(List.of("post pir-1", "remove pir-1", "post pir-1", "remove pir-1"), warnings);

        // A restart removes the shown warning and posts it again while the battery is low.
        lowBattery = true;
        presenceListeners.get(0).onStateChanged("pir-1");
        monitor.stop();
        // Cleared so the assertion sees only what the second start does.
        warnings.clear();
        monitor.start();
        assertEquals(List.of("remove pir-1", "post pir-1"), warnings);
    }
}
