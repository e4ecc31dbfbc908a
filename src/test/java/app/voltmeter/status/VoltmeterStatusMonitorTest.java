/*
 * setUp wires the monitor to proxy fakes: the registry fake captures the monitor's listener into
 * data and builds each reading from the readings map, the store fake serves the voltmeters map,
 * and the notifier fake records each call as "method id" in notices. The scope fake has no primary
 * device and hands out scopeChanges as its subject; publishing an empty scope after start() runs
 * the monitor's first pass. Each test then edits the maps and calls data.onChange to drive the
 * monitor as a real status change would.
 */
package app.voltmeter.status;

import static org.junit.Assert.assertEquals;

import app.battery3.BatteryStatus;
import app.connection.SessionRegistry;
import app.reflect.SignalAggregate;
import app.voltmeter3.BatteryState;
import app.voltmeter3.ProfileStore;
import app.voltmeter3.VoltmeterDevice;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import device.registry.DeviceRegistry;
import device.store.DeviceStore;

import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;

import testsupport.Fakes;

/**
 * The voltmeter status notification: posted when a reading changes what it shows (state, level,
 * hub link, signal, name), not for a repeat, and dropped for a voltmeter whose notification is off.
 */
public class VoltmeterStatusMonitorTest {

    /**
     * Voltmeter profiles by id; replacing an entry changes what later profile lookups return.
     */
    private final Map<String, VoltmeterDevice> voltmeters = new HashMap<>();
    /**
     * Per id, index 0 holds the charging state and index 1 the level.
     */
    private final Map<String, Object[]> readings = new HashMap<>();
    /**
     * Each notifier call in order, for example "postNotification v1".
     */
    private final List<String> notices = new ArrayList<>();
    private final PublishProcessor<Object> scopeChanges = PublishProcessor.create();
    /**
     * Set when the monitor registers with the registry during start().
     */
    private DeviceRegistry.Listener data;

    private static VoltmeterDevice voltmeter(String id, boolean notificationEnabled) {
        // The host's address ends in the id's length, so "v1" gives "AA:BB:CC:DD:EE:02".
        return VoltmeterDevice.builder()
                .identifier(id)
                .host(BluetoothPhysicalDevice.builder()
                        .identifier(DeviceIdentifier.of(id.hashCode()))
                        .deviceAddress("AA:BB:CC:DD:EE:0" + id.length())
                        .name("Battery Monitor")
                        .type(PhysicalDeviceType.Voltmeter)
                        .build())
                .isNotificationEnabled(notificationEnabled)
                .build();
    }

    private BatteryStatus reading(String id) {
        // The array is fetched at each getDevice call, so a readings.put affects every later
        // reading.
        Object[] values = readings.get(id);
        return Fakes.proxy(BatteryStatus.class, (name, args) -> {
            switch (name) {
                case "getChargingState":
                    return values[0];
                case "getLevel":
                    return values[1];
                case "getSignalSet":
                    // Signal is fixed at strong, so state and level are the only values that
                    // change between readings.
                    return SignalAggregate.Strong;
                default:
                    return null;
            }
        });
    }

    @Before
    public void setUp() {
        voltmeters.put("v1", voltmeter("v1", true));
        readings.put("v1", new Object[] {BatteryState.Charging, 80});
        DeviceRegistry statuses = Fakes.proxy(DeviceRegistry.class, (name, args) -> {
            if (name.equals("addListener")) {
                data = (DeviceRegistry.Listener) args[0];
            }
            // Every registry method except getDevice answers null, addListener included once the
            // listener is captured.
            return name.equals("getDevice") ? reading((String) args[0]) : null;
        });
        ProfileStore store = Fakes.proxy(ProfileStore.class, (name, args) -> {
            if (name.equals("getProfiles")) {
                return new ArrayList<>(voltmeters.values());
            }
            // Optional.ofNullable turns an unknown id into an empty result rather than an error.
            return name.equals("findProfileByName") ? Optional.ofNullable(voltmeters.get((String) args[0])) : null;
        });
        StatusNotifier notifier = Fakes.proxy(StatusNotifier.class, (name, args) -> {
            // Records the method name with its first argument.
            notices.add(name + " " + args[0]);
            return null;
        });
        app.reflect.DeviceState scope = Fakes.proxy(app.reflect.DeviceState.class, (name, args) -> {
            if (name.equals("findPrimary")) {
                return Optional.empty();
            }
            return name.equals("getSubject") ? scopeChanges : null;
        });
        new VoltmeterStatusMonitor(Fakes.proxy(SessionRegistry.class, null), statuses, store,
                Fakes.proxy(DeviceStore.class, null), notifier, scope).start();
        scopeChanges.onNext(Optional.empty());
    }

    @Test
    public void changedReadingIsPostedAndARepeatIsNot() {
        // The first pass after the scope emission posts v1's status once.
        assertEquals(Collections.singletonList("postNotification v1"), notices);

        notices.clear();
        // Same state and level as already shown, so nothing is posted.
        data.onChange("v1");
        assertEquals(Collections.emptyList(), notices);

        readings.put("v1", new Object[] {BatteryState.Discharging, 79});
        data.onChange("v1");
        data.onChange("v1");
        // Charging 80 becomes Discharging 79: the first change posts, the identical second reading
        // does not.
        assertEquals(Collections.singletonList("postNotification v1"), notices);
    }

    @Test
    public void voltmeterWithItsNotificationOffLosesIt() {
        notices.clear();
        voltmeters.put("v1", voltmeter("v1", false));
        readings.put("v1", new Object[] {BatteryState.StandBy, 50});

        // The new profile has its notification off, so the change removes the notification instead
        // of posting it.
        data.onChange("v1");

        assertEquals(Collections.singletonList("removeNotification v1"), notices);
    }
}
