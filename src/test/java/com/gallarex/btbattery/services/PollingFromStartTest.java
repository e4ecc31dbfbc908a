package com.gallarex.btbattery.services;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.stubs.ble.HubStandIn;
import com.gallarex.btbattery.stubs.ble.SmartLiStandIn;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDeviceType;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * The polling loop from the app's start: while the app is open, a battery whose session is up is
 * polled again and again, so a change on the battery reaches the app's reading, and a hub is asked
 * to look for devices.
 */
@RunWith(RobolectricTestRunner.class)
public class PollingFromStartTest {

    private final MainScreen screen = open();
    private final MainApplication app = screen.app;

    /**
     * The system starts the process's providers (androidx.startup's process lifecycle among them),
     * and the user opens the app. androidx.startup's AppInitializer, one for the whole test run,
     * keeps what it initialized, so it is dropped first: each test's app gets its own process
     * lifecycle.
     */
    private static MainScreen open() {
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        Robolectric.setupContentProvider(InitializationProvider.class, "com.gallarex.btbattery.androidx-startup");
        return MainScreen.start();
    }

    /**
     * The user leaves the app: the process lifecycle, one for the whole test run, goes back to the
     * background after its delay.
     */
    @After
    public void leave() {
        KnownDevices.forgetAll();
        screen.activity.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void connectedBatteryIsPolledUntilItsChangeIsRead() {
        SmartLiStandIn bms = new SmartLiStandIn("C0:00:00:00:0E:01", "smartLi-30001");
        bms.switchOn();
        app.getNetworkClient().expire(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE)
                .deviceAddress(bms.address).name(bms.name).type(PhysicalDeviceType.SmartLiBms).build());
        Looping.until(() -> app.getCredentialStore().activeSessions().size() == 1);
        String battery = app.getCredentialStore().activeSessions().iterator().next().getLogicalId();
        Looping.until(() -> app.getRetryPolicy().openStream(battery).getVoltage() == 13280);

        bms.packMillivolts = 13100;
        Looping.until(() -> app.getRetryPolicy().openStream(battery).getVoltage() == 13100);
    }

    @Test
    public void hubAddedWhileTheAppIsInFrontIsAskedToLookForDevices() {
        HubStandIn hub = new HubStandIn("C0:00:00:00:0E:11", "Garage hub");
        hub.children.add(new HubStandIn.Child(1, "bat-1", 32, "C0:00:00:00:0E:12", 1));
        KnownDevices.add(hub, PhysicalDeviceType.Multiplexer);

        Looping.until(() -> hub.scanning);
    }
}
