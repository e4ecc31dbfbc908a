package pir;

import static org.junit.Assert.assertEquals;

import app.devices2.DeviceRegistry;
import app.pir.PirNotifier;

import device.PhysicalDevice;

import devices.model.DeviceStore;
import devices.model.ZalrevelPirDevice;

import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.Test;

import presence.DeviceState;

import testsupport.Fakes;

/**
 * Low-battery warnings for the PIRs: one per PIR while its battery stays low, gone when it
 * recovers, and posted again after the user's recheck only if the next reading is still low.
 */
public class PirPresenceMonitorTest {

    private final List<String> shown = new ArrayList<>();
    private final List<DeviceRegistry.Listener> presenceListeners = new ArrayList<>();
    private boolean lowBattery = true;

    private final ZalrevelPirDevice pir = ZalrevelPirDevice.builder().withIdentifier("pir-1")
            .withHost(Fakes.proxy(PhysicalDevice.class, null)).withFriendlyName("Hall").build();

    private final DeviceRegistry presence = Fakes.proxy(DeviceRegistry.class, (name, args) -> {
        if (name.equals("addListener")) {
            presenceListeners.add((DeviceRegistry.Listener) args[0]);
        } else if (name.equals("getDevice")) {
            return Fakes.proxy(DeviceState.class, (stateName, stateArgs) ->
                    stateName.equals("isLowBattery") ? lowBattery : null);
        }
        return null;
    });

    private final DeviceStore pirs = Fakes.proxy(DeviceStore.class, (name, args) -> {
        if (name.equals("listDevices")) {
            return List.of(pir);
        }
        if (name.equals("findDevice")) {
            return args[0].equals(pir.getLogicalId()) ? Optional.of(pir) : Optional.empty();
        }
        return null;
    });

    private final PirNotifier notifier = new PirNotifier() {
        @Override
        public void postNotification(String id) {
            shown.add(id);
        }

        @Override
        public void removeNotification(String id) {
            shown.remove(id);
        }
    };

    private final app.reflect.DeviceState scope = Fakes.proxy(app.reflect.DeviceState.class, (name, args) ->
            name.equals("getSubject") ? PublishProcessor.create() : null);

    private void reading() {
        presenceListeners.get(0).onStateChanged(pir.getLogicalId());
    }

    @Test
    public void lowBatteryWarnsOnceUntilRecoveryOrRecheck() {
        PirPresenceMonitor monitor = new PirPresenceMonitor(presence, pirs, notifier, scope);
        monitor.start();
        reading();
        assertEquals(List.of("pir-1"), shown);

        lowBattery = false;
        reading();
        assertEquals(List.of(), shown);

        lowBattery = true;
        reading();
        monitor.onPirLost("pir-1");
        assertEquals(List.of(), shown);
        reading();
        assertEquals(List.of("pir-1"), shown);
    }
}
