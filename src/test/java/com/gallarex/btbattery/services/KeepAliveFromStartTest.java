/*
 * Runs the whole app under Robolectric to check that a hub client's subscription starts the
 * keep-alive foreground service and that its end stops it. hubServerOn adds a known SmartLi
 * battery and turns on the multiplexer switch in settings. It then lets the test stack answer the
 * hub server's services and waits for one advertisement. The test connects a remote client through
 * the callback captured from the shadow GATT server. It writes an encoded flag to the hub control
 * characteristic, repeating each write until the started or stopped service intent appears.
 */
package com.gallarex.btbattery.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.services.keeper.OngoingAliveKeeperForegroundService;
import com.gallarex.btbattery.stubs.ble.SmartLiStandIn;

import app.bluetooth.hubs.BleGattServer;
import app.bluetooth.hubs.HubScanLifecycle;
import bluetooth.gatt.GattUuids;
import device.PhysicalDeviceType;
import frame.codec.BooleanPayload;
import frame.codec.MessageEncoder;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import testsupport.HubServerStack;
import testsupport.KnownDevices;
import testsupport.Looping;
import testsupport.MainScreen;

/**
 * The keep-alive service in the running app: while a phone that uses this one as its hub keeps
 * its subscription, the hub server holds the polling at foreground intervals and the keep-alive
 * foreground service runs; when the subscription ends it stops.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveFromStartTest {

    /**
     * The screen and app start when the test instance is built, so each test method gets a freshly
     * started app.
     */
    private final MainScreen screen = MainScreen.start();

    @After
    public void forgetDevices() {
        // Known devices are dropped after each test so the next one starts without them.
        KnownDevices.forgetAll();
    }

    @Test
    public void hubClientSubscriptionRunsTheKeepAliveServiceUntilItEnds() {
        BluetoothGattServer gattServer = hubServerOn();
        // The callback the app registered on the shadow GATT server; calling it plays the system's
        // side of the connection.
        BluetoothGattServerCallback stack = shadowOf(gattServer).getGattServerCallback();
        BluetoothDevice client = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:77");
        // The client is connected before any write so the server has it as a connected device.
        stack.onConnectionStateChange(client, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The shadow application queues every started and stopped service intent, which the loops
        // below read.
        ShadowApplication app = shadowOf(screen.app);

        // The client's flag is written again until the server has it (a write is a one-shot input).
        Looping.until(() -> {
            subscribe(stack, gattServer, client, true);
            // peek leaves the intent queued, so getNextStartedService below still returns it.
            return app.peekNextStartedService() != null;
        });
        Intent started = app.getNextStartedService();
        assertEquals(OngoingAliveKeeperForegroundService.class.getName(), started.getComponent().getClassName());

        // getNextStoppedService removes what it returns, so the intent the loop takes is kept here
        // for the final check.
        List<Intent> stopped = new ArrayList<>();
        Looping.until(() -> {
            subscribe(stack, gattServer, client, false);
            Intent next = app.getNextStoppedService();
            // add always returns true, so the loop ends on the first stopped intent and that
            // intent stays in the list.
            return next != null && stopped.add(next);
        });
        assertEquals(started.getComponent(), stopped.get(0).getComponent());
    }

    private static void subscribe(BluetoothGattServerCallback stack, BluetoothGattServer gattServer,
            BluetoothDevice client, boolean on) {
        // Arguments in order: request id 1, not a prepared write, response needed, offset 0, and
        // the flag encoded by MessageEncoder as the value.
        stack.onCharacteristicWriteRequest(client, 1,
                gattServer.getService(GattUuids.SERVICE_HUB).getCharacteristic(GattUuids.CHAR_HUB_CONTROL), false,
                true, 0, new MessageEncoder().encodeFlag(new BooleanPayload(on)));
    }

    /**
     * The user, with a SmartLi battery, turns on the multiplexer switch; the system's stack answers
     * each service the hub server adds.
     */
    private BluetoothGattServer hubServerOn() {
        // Set before the switch is clicked, so the adapter reports multiple-advertisement support
        // and the app holds BLUETOOTH_ADVERTISE when the hub server starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsMultipleAdvertisementSupported(true);
        shadowOf(screen.app).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE);
        KnownDevices.add(new SmartLiStandIn("C0:00:00:00:0C:21", "smartLi-20021"), PhysicalDeviceType.SmartLiBms);
        Fragment settings = screen.open(R.id.settingsFragment, new Bundle());
        // The general preferences screen is taken as the first child fragment of the settings
        // fragment.
        PreferenceFragmentCompat general = (PreferenceFragmentCompat) settings.getChildFragmentManager().getFragments().get(0);
        general.findPreference("pref_multiplexer_feature_enabled").performClick();
        // Idling the main looper runs the work posted by the click before the server is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // orElseThrow fails the test at once if no HubScanLifecycle is registered in the app's
        // alert config.
        BleGattServer server = (BleGattServer) screen.app.getAlertConfig().find(HubScanLifecycle.class).orElseThrow();
        BluetoothGattServer gattServer = HubServerStack.answerServices(server);
        // Waits until exactly one advertisement request has been made; a second request would keep
        // the loop waiting.
        Looping.until(() -> shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser())
                .getAdvertisementRequestCount() == 1);
        return gattServer;
    }
}
