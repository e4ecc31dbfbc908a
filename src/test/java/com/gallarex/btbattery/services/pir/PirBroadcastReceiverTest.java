/*
 * Checks PirBroadcastReceiver's two notification actions with an application that stands in for
 * Hilt's. The application's generatedComponent returns a PirReceiverCallback that sets the
 * receiver's four dependencies through PirReceiverInjector, each one a proxy fake. The connection,
 * lost-listener and registry fakes append to the shared static calls list, which the test compares
 * in order.
 */
package com.gallarex.btbattery.services.pir;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.bluetooth.DeviceComponentFactory;
import app.connection.SessionRegistry;
import app.devices2.DeviceRegistry;
import app.pir.PirLostListener;
import app.pir.PirReceiverCallback;
import app.zalrevel.ZalrevelConnection;

import dagger.hilt.internal.GeneratedComponentManager;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;
import devices.model.DeviceStore;
import devices.model.ZalrevelPirDevice;
import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import testsupport.Fakes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The PIR notification actions: "recheck voltage" records the PIR as lost and connects it again;
 * "connection lost" drops its presence and resets its connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PirBroadcastReceiverTest.PirApplication.class)
public class PirBroadcastReceiverTest {

    /**
     * Static because PirApplication, a static nested class, writes to it; it outlives test
     * instances and so is cleared at the start of the test.
     */
    static final List<String> calls = new ArrayList<>();

    @Test
    public void notificationActionsRecheckOrResetThePir() {
        calls.clear();
        Application context = RuntimeEnvironment.getApplication();

        // Each action goes to a new receiver, with intents made by the receiver's own factory
        // methods for "pir1".
        new PirBroadcastReceiver().onReceive(context, PirBroadcastReceiver.createVoltageRecheckIntent(context, "pir1"));
        new PirBroadcastReceiver().onReceive(context, PirBroadcastReceiver.createConnectionLostIntent(context, "pir1"));

        // Recheck gives onPirLost from the listener, then connect on the connection; lost gives
        // disconnect from the registry, then reset on the connection.
        assertEquals(List.of("onPirLost pir1", "connect", "disconnect pir1", "reset"), calls);
    }

    /** Stands where the app's Hilt application gives the receiver its dependencies. */
    public static class PirApplication extends Application implements GeneratedComponentManager<Object> {
        @Override
        public Object generatedComponent() {
            // The device that findDevice returns for any identifier.
            ZalrevelPirDevice pir = ZalrevelPirDevice.builder().withIdentifier("pir1")
                    .withHost(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(4L))
                            .deviceAddress("AA:BB:CC:DD:EE:04").type(PhysicalDeviceType.ZalrevelPir).build())
                    .build();
            // Logs only the method name; connect completes at once, and other methods return null.
            ZalrevelConnection connection = Fakes.proxy(ZalrevelConnection.class, (name, args) -> {
                calls.add(name);
                return name.equals("connect") ? Completable.complete() : null;
            });
            // createPairingTracker hands out the connection fake; other methods return null.
            DeviceComponentFactory factory = Fakes.proxy(DeviceComponentFactory.class,
                    (name, args) -> name.equals("createPairingTracker") ? connection : null);
            return (PirReceiverCallback) receiver -> {
                // getConfig on the session registry returns the factory, through which the
                // receiver reaches the connection.
                PirReceiverInjector.setDeviceComponentProvider(receiver, Fakes.proxy(SessionRegistry.class,
                        (name, args) -> name.equals("getConfig") ? factory : null));
                PirReceiverInjector.setDeviceRepository(receiver, Fakes.proxy(DeviceStore.class,
                        (name, args) -> name.equals("findDevice") ? Optional.of(pir) : null));
                // Logs the method name with its first argument, the PIR identifier.
                PirReceiverInjector.setVoltageRecorder(receiver, Fakes.proxy(PirLostListener.class, (name, args) -> {
                    calls.add(name + " " + args[0]);
                    return null;
                }));
                // Logs the method name with its first argument, giving "disconnect pir1" for the
                // lost action.
                PirReceiverInjector.setConnectionChecker(receiver, Fakes.proxy(DeviceRegistry.class, (name, args) -> {
                    calls.add(name + " " + args[0]);
                    return null;
                }));
            };
        }
    }
}
