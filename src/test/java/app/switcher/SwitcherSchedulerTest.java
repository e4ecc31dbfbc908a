/*
 * Drives SwitcherScheduler with fake collaborators and records each notifier call as a "show <id>"
 * or "withdraw <id>" string. setUp registers one switcher, starts the scheduler and pushes one
 * empty Optional through the subject the fake DeviceState hands out. The fake lookup reads the
 * switchers map on every call. A test therefore changes the map, then calls the captured removal
 * listener so the scheduler reads the new schedule.
 */
package app.switcher;

import static org.junit.Assert.assertEquals;

import app.connection.SessionRegistry;
import app.devices5.DeviceLookup;
import app.devices5.DeviceRepository;
import app.devices5.Switcher;
import app.devices5.SwitcherController;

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
 * The scheduled-action notice of smart switchers: shown while any output has a timed action
 * (any action but 3, "none"), not repeated for the same schedule, withdrawn when the last timed
 * action is cleared.
 */
public class SwitcherSchedulerTest {

    /**
     * Keyed by logical id; calling switcher again with the same id replaces the controller the
     * fake lookup returns.
     */
    private final Map<String, SwitcherController> switchers = new HashMap<>();
    private final List<String> notices = new ArrayList<>();
    private final PublishProcessor<Object> scopeChanges = PublishProcessor.create();
    /**
     * Set when the scheduler calls addRemovalListener on the fake lookup; the test calls it
     * directly to signal a change to a switcher.
     */
    private DeviceRepository.DeviceRemovalListener changes;

    /**
     * Builds a controller with one output at index 0 whose two actions run at 8 h and 20 h in
     * milliseconds: 8 * 3_600_000 = 28_800_000 and 20 * 3_600_000 = 72_000_000. The host address
     * ends in the id's length, so "sw1" gets "AA:BB:CC:DD:EE:03".
     */
    private void switcher(String id, int action1, int action2) {
        Switcher output = Switcher.builder().setIdentifier(id + "-1").setSwitcherIndex(0)
                .setAction1(action1).setActionTime1(8 * 3_600_000L).setAction2(action2).setActionTime2(20 * 3_600_000L).build();
        switchers.put(id, SwitcherController.builder()
                .setIdentifier(id)
                .setHost(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(id.hashCode()))
                        .deviceAddress("AA:BB:CC:DD:EE:0" + id.length()).name("Switcher").type(PhysicalDeviceType.SmartSwitcher).build())
                .setNotificationEnabled(true)
                .setSwitchers(new ArrayList<>(Collections.singletonList(output)))
                .build());
    }

    @Before
    public void setUp() {
        // Action 1 is timed and action 2 is 3, so the switcher starts with exactly one timed
        // action.
        switcher("sw1", 1, 3);
        // getAll returns a fresh list of the map's current values, findSwitcherFor gives
        // Optional.empty for an unknown id, and every other call returns null.
        DeviceLookup store = Fakes.proxy(DeviceLookup.class, (name, args) -> {
            switch (name) {
                case "getAll":
                    return new ArrayList<>(switchers.values());
                case "findSwitcherFor":
                    return Optional.ofNullable(switchers.get((String) args[0]));
                case "addRemovalListener":
                    changes = (DeviceRepository.DeviceRemovalListener) args[0];
                    return null;
                default:
                    return null;
            }
        });
        SwitcherStateListener notifier = new SwitcherStateListener() {
            @Override
            public void onSwitcherRemoved(String logicalId) {
                notices.add("withdraw " + logicalId);
            }

            @Override
            public void onSwitcherUpdated(String logicalId) {
                notices.add("show " + logicalId);
            }
        };
        // findPrimary is always empty, and getSubject hands out the processor that setUp pushes
        // on.
        app.reflect.DeviceState scope = Fakes.proxy(app.reflect.DeviceState.class, (name, args) -> {
            if (name.equals("findPrimary")) {
                return Optional.empty();
            }
            return name.equals("getSubject") ? scopeChanges : null;
        });
        // start() comes before the push below because a PublishProcessor delivers only to
        // subscribers present at emission and replays nothing.
        new SwitcherScheduler(Fakes.proxy(SessionRegistry.class, null), Fakes.proxy(DeviceEventSource.class, null), store,
                Fakes.proxy(DeviceStore.class, null), notifier, scope).start();
        scopeChanges.onNext(Optional.empty());
    }

    @Test
    public void noticeFollowsTheTimedActionsOfTheSwitcher() {
        // The timed action 1 makes the first pass show the notice once.
        assertEquals(Collections.singletonList("show sw1"), notices);

        notices.clear();
        // The schedule is unchanged, so the notice must not be shown again.
        changes.onDeviceRemoved("sw1");
        assertEquals(Collections.emptyList(), notices);

        // With both actions 3 no timed action is left and the notice is withdrawn; then action 2
        // becomes timed and the notice is shown again.
        switcher("sw1", 3, 3);
        changes.onDeviceRemoved("sw1");
        switcher("sw1", 3, 2);
        changes.onDeviceRemoved("sw1");
        assertEquals(Arrays.asList("withdraw sw1", "show sw1"), notices);
    }
}
