/*
 * Drives PirLostConnectionMonitor through fakes. A presence registry hands its listener to the
 * test and answers isLost from the lost map. A store lists the pirs and answers profile lookups
 * from inProfile. A notifier logs "post id interval" and "remove id" into events. A scope reports
 * activeProfile and emits through scopeChanges, and a settings fake returns the mutable interval.
 * Tests simulate presence changes by calling presenceListener.onStateChanged, and scope changes by
 * pushing into scopeChanges.
 */
package app.pir;

import static org.junit.Assert.assertEquals;

import app.devices2.DeviceRegistry;
import app.profile.WorkspaceProfileId;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import devices.model.DeviceStore;
import devices.model.RefreshInterval;
import devices.model.ScheduledDevice;
import devices.model.ZalrevelPirDevice;

import io.reactivex.processors.PublishProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import presence.DeviceState;

import testsupport.Fakes;

/**
 * The PIR lost-connection notifications: one per lost PIR of the active workspace scope, posted
 * with the interval captured at the loss, cleared on recovery and when the PIR leaves the scope.
 */
public class PirLostConnectionMonitorTest {

    /**
     * Whether each PIR reads as lost; it is read when getDevice is called, not later.
     */
    private final Map<String, Boolean> lost = new HashMap<>();
    private final Map<String, ZalrevelPirDevice> pirs = new HashMap<>();
    /**
     * Ids in the active profile; it drives both listMatching and insertDevice.
     */
    private final Set<String> inProfile = new HashSet<>();
    private final List<String> events = new ArrayList<>();
    private final PublishProcessor<Object> scopeChanges = PublishProcessor.create();
    /**
     * Empty until a test sets a profile; findPrimary returns it.
     */
    private Optional<WorkspaceProfileId> activeProfile = Optional.empty();
    /**
     * Read on each getInterval call, so a change affects only later reads.
     */
    private RefreshInterval interval = RefreshInterval.FiveMinutes;
    /**
     * Null until monitor.start() registers its listener.
     */
    private DeviceRegistry.Listener presenceListener;
    private PirLostConnectionMonitor monitor;

    /**
     * Every PIR gets the same host; only the logical id tells them apart.
     */
    private static ZalrevelPirDevice pir(String id) {
        return ZalrevelPirDevice.builder()
                .withIdentifier(id)
                .withHost(BluetoothPhysicalDevice.builder()
                        .identifier(DeviceIdentifier.of(1))
                        .deviceAddress("AA:BB:CC:DD:EE:01")
                        .name("PIR")
                        .type(PhysicalDeviceType.ZalrevelPir)
                        .build())
                .build();
    }

    @Before
    public void setUp() {
        for (String id : Arrays.asList("pir-1", "pir-2")) {
            pirs.put(id, pir(id));
            lost.put(id, false);
        }
        DeviceRegistry presence = Fakes.proxy(DeviceRegistry.class, (name, args) -> {
            if (name.equals("addListener")) {
                presenceListener = (DeviceRegistry.Listener) args[0];
            } else if (name.equals("getDevice")) {
                boolean isLost = lost.get((String) args[0]);
                // The state snapshots isLost when it is fetched, and answers TRUE only for isLost
                // on a lost PIR (null otherwise).
                return Fakes.proxy(DeviceState.class, (n, a) -> n.equals("isLost") && isLost ? Boolean.TRUE : null);
            }
            return null;
        });
        // The PIR store: all PIRs, and those of the active profile (insertDevice is the store's
        // lookup within a profile).
        DeviceStore store = Fakes.proxy(DeviceStore.class, (name, args) -> {
            switch (name) {
                case "listDevices":
                    return new ArrayList<>(pirs.values());
                case "findDevice":
                    return Optional.ofNullable(pirs.get((String) args[0]));
                case "listMatching":
                    List<ZalrevelPirDevice> matching = new ArrayList<>();
                    for (String id : inProfile) {
                        matching.add(pirs.get(id));
                    }
                    return matching;
                case "insertDevice":
                    // Answers with the PIR only if its id is in inProfile, and with an empty
                    // Optional otherwise.
                    return inProfile.contains((String) args[0]) ? Optional.of(pirs.get((String) args[0])) : Optional.empty();
                default:
                    return null;
            }
        });
        LostConnectionNotifier notifier = new LostConnectionNotifier() {
            @Override
            public void postNotification(String id, RefreshInterval refreshInterval) {
                events.add("post " + id + " " + refreshInterval);
            }

            @Override
            public void removeNotification(String id) {
                events.add("remove " + id);
            }
        };
        app.reflect.DeviceState scope = Fakes.proxy(app.reflect.DeviceState.class, (name, args) -> {
            if (name.equals("findPrimary")) {
                return activeProfile;
            }
            return name.equals("getSubject") ? scopeChanges : null;
        });
        ScheduledDevice settings = Fakes.proxy(ScheduledDevice.class, (name, args) -> name.equals("getInterval") ? interval : null);
        monitor = new PirLostConnectionMonitor(presence, store, notifier, scope, settings);
    }

    @Test
    public void lostPirIsNotifiedOnceWithTheIntervalOfItsLossAndClearedOnRecovery() {
        monitor.start();
        // With nothing lost, start removes a notice for each PIR. A set is compared because
        // HashMap order is unspecified.
        assertEquals(new HashSet<>(Arrays.asList("remove pir-1", "remove pir-2")), new HashSet<>(events));
        events.clear();

        lost.put("pir-1", true);
        presenceListener.onStateChanged("pir-1");
        interval = RefreshInterval.OneMinute;
        presenceListener.onStateChanged("pir-1");
        // The second lost report, made after the interval changed, posts nothing. One notice is
        // posted per loss, carrying the interval read at the loss (FiveMinutes).
        assertEquals(Collections.singletonList("post pir-1 FiveMinutes"), events);

        events.clear();
        lost.put("pir-1", false);
        presenceListener.onStateChanged("pir-1");
        lost.put("pir-1", true);
        presenceListener.onStateChanged("pir-1");
        // Recovery removes the notice; the next loss posts again with the interval current at that
        // moment, OneMinute.
        assertEquals(Arrays.asList("remove pir-1", "post pir-1 OneMinute"), events);
    }

    @Test
    public void pirOutsideTheActiveProfileLosesItsNotification() {
        lost.put("pir-1", true);
        lost.put("pir-2", true);
        monitor.start();
        // Both PIRs are lost before start. The empty scope is pushed and its events cleared, so
        // only the next change is checked.
        scopeChanges.onNext(Optional.empty());
        events.clear();

        activeProfile = Optional.of(WorkspaceProfileId.of(4L));
        inProfile.add("pir-2");
        scopeChanges.onNext(activeProfile);

        // Profile 4 holds only pir-2, so pir-1 leaves the scope and loses its notice, while pir-2
        // keeps its notice with no new event.
        assertEquals(Collections.singletonList("remove pir-1"), events);
        events.clear();
        presenceListener.onStateChanged("pir-1");
        // pir-1 is still lost but outside the profile, so a presence change for it posts nothing.
        assertEquals(Collections.emptyList(), events);
    }
}
