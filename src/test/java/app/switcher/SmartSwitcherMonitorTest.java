/*
 * Drives SmartSwitcherMonitor with Fakes.proxy collaborators backed by the test's maps. switchers
 * answers the device lookups, outputs answers the per-device output state, and notifier calls are
 * logged in events as "post id" or "cancel id". After start, pushing into scopeChanges triggers a
 * pass over all switchers, and each call to the captured dataListener re-checks one switcher. The
 * tests change the maps between calls to alter what the monitor reads next.
 */
package app.switcher;

import static org.junit.Assert.assertEquals;

import app.connection.SessionRegistry;
import app.devices5.DeviceLookup;
import app.devices5.SwitcherController;

import connectivity.ConnectionSnapshot;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import device.events.DeviceEventSource;
import device.store.DeviceStore;

import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;

import testsupport.Fakes;

/**
 * The smart switcher status notifications: posted for a switcher whose outputs changed, not for
 * a repeat of the state, and withdrawn for a switcher whose notifications are off.
 */
public class SmartSwitcherMonitorTest {

    /**
     * Output states per logical id: index 0 answers isSwitcher1Active and index 1 answers
     * isSwitcher2Active.
     */
    private final Map<String, boolean[]> outputs = new HashMap<>();
    private final Map<String, SwitcherController> switchers = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    private final PublishProcessor<Object> scopeChanges = PublishProcessor.create();
    /**
     * Captured when the monitor calls addListener; the tests call it to report new data for a
     * switcher.
     */
    private DeviceEventSource.StringListener dataListener;
    private SmartSwitcherMonitor monitor;

    /**
     * The address ends with the id's characters after the first two, so "sw01" gives
     * "AA:BB:CC:DD:EE:01".
     */
    private static SwitcherController switcher(String id, boolean notificationEnabled) {
        return SwitcherController.builder()
                .setIdentifier(id)
                .setHost(BluetoothPhysicalDevice.builder()
                        .identifier(DeviceIdentifier.of(id.hashCode()))
                        .deviceAddress("AA:BB:CC:DD:EE:" + id.substring(2))
                        .name("Switcher")
                        .type(PhysicalDeviceType.SmartSwitcher)
                        .build())
                .setNotificationEnabled(notificationEnabled)
                .build();
    }

    @Before
    public void setUp() {
        switchers.put("sw01", switcher("sw01", true));
        switchers.put("sw02", switcher("sw02", false));
        outputs.put("sw01", new boolean[] {true, false});
        outputs.put("sw02", new boolean[] {true, true});
        DeviceEventSource data = Fakes.proxy(DeviceEventSource.class, (name, args) -> {
            if (name.equals("addListener")) {
                dataListener = (DeviceEventSource.StringListener) args[0];
            } else if (name.equals("findDevice")) {
                // The snapshot captures the array present when findDevice is called, so replacing
                // an entry in outputs affects only later lookups.
                boolean[] state = outputs.get((String) args[0]);
                return Fakes.proxy(ConnectionSnapshot.class, (n, a) ->
                        n.equals("isSwitcher1Active") ? state[0] : n.equals("isSwitcher2Active") ? state[1] : null);
            }
            return null;
        });
        DeviceLookup store = Fakes.proxy(DeviceLookup.class, (name, args) -> {
            if (name.equals("getAll")) {
                // Lookups read the live switchers map, so replacing an entry changes the
                // notification setting seen on the next check.
                return new ArrayList<>(switchers.values());
            }
            return name.equals("findSwitcherFor") ? Optional.ofNullable(switchers.get((String) args[0])) : null;
        });
        StatusNotifier notifier = new StatusNotifier() {
            @Override
            public void post(String logicalId) {
                events.add("post " + logicalId);
            }

            @Override
            public void cancel(String logicalId) {
                events.add("cancel " + logicalId);
            }
        };
        // findPrimary is empty and getSubject hands out scopeChanges, so the monitor's full pass
        // is triggered by pushing into that processor.
        app.reflect.DeviceState scope = Fakes.proxy(app.reflect.DeviceState.class, (name, args) -> {
            if (name.equals("findPrimary")) {
                return Optional.empty();
            }
            return name.equals("getSubject") ? scopeChanges : null;
        });
        monitor = new SmartSwitcherMonitor(Fakes.proxy(SessionRegistry.class, null), data, store,
                Fakes.proxy(DeviceStore.class, null), notifier, scope);
    }

    @Test
    public void changedOutputsArePostedOnceAndSwitchersWithoutNotificationsAreCancelled() {
        monitor.start();
        scopeChanges.onNext(Optional.empty());
        // Sorted because the pass follows HashMap value order, which is not fixed.
        Collections.sort(events);
        assertEquals(Arrays.asList("cancel sw02", "post sw01"), events);

        events.clear();
        // The outputs are the same as at the first pass, so nothing is posted.
        dataListener.onValue("sw01");
        assertEquals(Collections.emptyList(), events);

        outputs.put("sw01", new boolean[] {true, true});
        // Two reports of the new state give one post, because the repeat is dropped.
        dataListener.onValue("sw01");
        dataListener.onValue("sw01");
        assertEquals(Collections.singletonList("post sw01"), events);
    }

    @Test
    public void switcherWhoseNotificationsAreTurnedOffLosesItsNotification() {
        monitor.start();
        scopeChanges.onNext(Optional.empty());
        events.clear();

        // With notifications now off and the outputs changed, the monitor cancels instead of
        // posting.
        switchers.put("sw01", switcher("sw01", false));
        outputs.put("sw01", new boolean[] {false, false});
        dataListener.onValue("sw01");

        assertEquals(Collections.singletonList("cancel sw01"), events);
    }
}
