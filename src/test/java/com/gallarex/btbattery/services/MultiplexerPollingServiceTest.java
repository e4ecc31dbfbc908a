/*
 * Checks how the multiplexer polling service reacts to changed registry entries. Each test builds
 * a fake listener registry that captures the observer the service adds on start and answers lookup
 * with a fake controller session. The test then calls that observer with devices and checks what
 * the session was asked or which errors escaped. Robolectric supplies the process lifecycle owner
 * the service is given.
 */
package com.gallarex.btbattery.services;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.ble.multiplexer.ControllerApi;
import app.bluetooth.NotConnectedException;
import app.connection.ListenerRegistry;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import io.reactivex.Completable;
import io.reactivex.plugins.RxJavaPlugins;
import testsupport.Fakes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Multiplexer scan requests: a changed multiplexer entry asks its session to scan (without waiting
 * for an answer while the app is not resumed); other devices and multiplexers without a session
 * ask nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiplexerPollingServiceTest {

    /**
     * One "name firstArgument" entry per controller session call.
     */
    private final List<String> scans = new ArrayList<>();
    /**
     * Observers the service adds on start; the tests call only the first.
     */
    private final List<ListenerRegistry.EntryObserver> observers = new ArrayList<>();

    @Test
    public void changedMultiplexerAsksItsSessionToScan() {
        PhysicalDevice hub = device(1L, PhysicalDeviceType.Multiplexer);
        // A second multiplexer for which lookup gives no session.
        PhysicalDevice lonelyHub = device(2L, PhysicalDeviceType.Multiplexer);
        // Each session call is recorded and returns an already completed Completable.
        ControllerApi session = Fakes.proxy(ControllerApi.class, (name, args) -> {
            scans.add(name + " " + args[0]);
            return Completable.complete();
        });
        ListenerRegistry registry = Fakes.proxy(ListenerRegistry.class, (name, args) -> {
            if (name.equals("addObserver")) {
                observers.add((ListenerRegistry.EntryObserver) args[0]);
            }
            // lookup answers with the session only for the very hub object (compared with ==);
            // lonelyHub and the SmartLi device get null.
            return name.equals("lookup") && args[0] == hub ? Optional.of(session) : null;
        });
        new MultiplexerPollingService(registry, ProcessLifecycleOwner.get()).start();

        observers.get(0).onEntryChanged(hub);
        observers.get(0).onEntryChanged(lonelyHub);
        observers.get(0).onEntryChanged(device(3L, PhysicalDeviceType.SmartLiBms));

        // Of the three changes, only the hub with a session gives a call: one scan with false as
        // its argument.
        assertEquals(List.of("scan false"), scans);
    }

    @Test
    public void aScanThatFailsForADisconnectedHubIsOnlyLogged() {
        List<Throwable> uncaught = new ArrayList<>();
        // Collects errors that reach RxJava's global handler, which gets errors no subscriber
        // handled.
        RxJavaPlugins.setErrorHandler(uncaught::add);
        PhysicalDevice hub = device(1L, PhysicalDeviceType.Multiplexer);
        ControllerApi session = Fakes.proxy(ControllerApi.class,
                (name, args) -> Completable.error(new NotConnectedException(hub.deviceAddress(), null)));
        ListenerRegistry registry = Fakes.proxy(ListenerRegistry.class, (name, args) -> {
            if (name.equals("addObserver")) {
                observers.add((ListenerRegistry.EntryObserver) args[0]);
            }
            return name.equals("lookup") ? Optional.of(session) : null;
        });
        new MultiplexerPollingService(registry, ProcessLifecycleOwner.get()).start();

        observers.get(0).onEntryChanged(hub);
        // The handler is reset before the assertion, so a failing check cannot leave it set for
        // other tests.
        RxJavaPlugins.reset();

        // An empty list means the scan's failure was handled inside the service and never reached
        // the global handler.
        assertEquals(List.of(), uncaught);
    }

    private static PhysicalDevice device(long id, PhysicalDeviceType type) {
        // The address ends in "0" plus the id, so id 3 gives "AA:BB:CC:DD:EE:03"; the ids used
        // here are all single digits.
        return BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(id))
                .deviceAddress("AA:BB:CC:DD:EE:0" + id).type(type).build();
    }
}
