/*
 * Starts a DeviceSyncMonitor over fakes of SessionRegistry, Timer and Session, captures the
 * listeners the monitor registers and then fires them by hand. The registry fake adds and removes
 * listeners in registryListeners as the monitor calls addListener and removeListener, while timer
 * listeners only ever accumulate. The signedInAndSyncing flag is read live by both the Timer
 * fake's isRunning2 and the Session fake's isOpen, so a test flips it before each tick. changes
 * counts calls to the monitor's sync listener.
 */
package com.gallarex.btbattery.services.realtime_data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import app.battery2.BatteryDevice;
import app.connection.SessionRegistry;
import app.device.attributes.Session;
import app.device.attributes.Timer;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.DeviceRepository;
import device.PhysicalDeviceType;
import testsupport.Fakes;

import org.junit.Test;

/**
 * Sync state: a device that failed to sync is tracked until it syncs again or connects again, and
 * a sync setting change forgets all failed devices unless the user is signed in and syncing.
 */
public class DeviceSyncMonitorTest {

    private final List<SessionRegistry.RegistryListener> registryListeners = new ArrayList<>();
    private final List<Timer.TimerListener> timerListeners = new ArrayList<>();
    /**
     * Mutable so a test can change what isRunning2 and isOpen answer between timer ticks.
     */
    private boolean signedInAndSyncing;
    private int changes;

    @Test
    public void failedDeviceIsTrackedUntilItConnectsAgain() {
        DeviceSyncMonitor monitor = started();
        // The same failure is reported twice on purpose; the expected change count depends on it.
        monitor.setDeviceSynced(DeviceIdentifier.of(1L), false);
        monitor.setDeviceSynced(DeviceIdentifier.of(1L), false);
        assertTrue(monitor.hasUnsyncedDevices());

        registryListeners.get(0).onCreated(battery(1L));

        assertFalse(monitor.hasUnsyncedDevices());
        // Two identical failure reports plus one reconnect give only two changes, so not each of
        // those three events notifies the listener.
        assertEquals(2, changes);
        // After the reconnect the monitor has called removeListener on the registry, and the fake
        // dropped the listener from the list.
        assertTrue(registryListeners.isEmpty());
    }

    @Test
    public void settingChangeForgetsFailedDevicesUnlessSyncing() {
        DeviceSyncMonitor monitor = started();
        monitor.setDeviceSynced(DeviceIdentifier.of(2L), false);
        signedInAndSyncing = true;
        // The tick happens while signed in and syncing, so the failed device is kept.
        timerListeners.get(0).onTick();
        assertTrue(monitor.hasUnsyncedDevices());

        signedInAndSyncing = false;
        // The same tick with the flag cleared makes the monitor forget the failed device.
        timerListeners.get(0).onTick();

        assertFalse(monitor.hasUnsyncedDevices());
        assertEquals(2, changes);
    }

    private static BatteryDevice battery(long id) {
        // The id value is reused in the identifier and as the last digit of the address, so only a
        // single-digit id gives a six-part address such as AA:BB:CC:DD:EE:01.
        return BatteryDevice.builder().identifier("b" + id)
                .host(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(id))
                        .deviceAddress("AA:BB:CC:DD:EE:0" + id).type(PhysicalDeviceType.ValbeVex).build())
                .build();
    }

    private DeviceSyncMonitor started() {
        SessionRegistry registry = Fakes.proxy(SessionRegistry.class, (name, args) -> {
            if (name.equals("addListener")) {
                registryListeners.add((SessionRegistry.RegistryListener) args[0]);
            } else if (name.equals("removeListener")) {
                registryListeners.remove(args[0]);
            }
            return null;
        });
        Timer timer = Fakes.proxy(Timer.class, (name, args) -> {
            if (name.equals("addListener")) {
                timerListeners.add((Timer.TimerListener) args[0]);
            }
            // isRunning2 answers the shared flag at call time; every other Timer method returns
            // null.
            return name.equals("isRunning2") ? signedInAndSyncing : null;
        });
        Session session = Fakes.proxy(Session.class,
                (name, args) -> name.equals("isOpen") ? signedInAndSyncing : null);
        DeviceSyncMonitor monitor = new DeviceSyncMonitor(registry, Fakes.proxy(DeviceRepository.class, null),
                timer, session, Runnable::run);
        monitor.addSyncListener(() -> changes++);
        monitor.start();
        return monitor;
    }
}
