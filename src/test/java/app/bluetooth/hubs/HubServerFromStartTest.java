package app.bluetooth.hubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattServer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.gallarex.btbattery.R;
import com.gallarex.btbattery.network.DeviceApi;
import com.gallarex.btbattery.services.realtime_data.DataClearHubIdUnattendedWorker;
import com.gallarex.btbattery.services.realtime_data.DataFetchHubIdWorker;
import com.gallarex.btbattery.services.realtime_data.DataReceivingWorker;
import com.gallarex.btbattery.stubs.ble.GattStandIn;
import com.gallarex.btbattery.stubs.ble.SmartLiStandIn;

import bluetooth.gatt.GattUuids;
import component.ComponentRegistry;
import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;


import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.hub.HubRemoteId;
import app.login.LoginScreenTest;
import app.usecase.ServerWorkersTest;

import testsupport.AppServer;
import testsupport.HubServerStack;
import testsupport.Looping;
import testsupport.MainScreen;
import testsupport.ServerApi;

/**
 * The phone as a hub, as the user turns it on: the multiplexer switch in the General settings
 * starts the app's own hub server, which opens its GATT server and advertises for the battery the
 * app holds; the switch turned off stops it. The server follows the adapter's state and name, and
 * a signed-in user's hub advertises the hub id the server gives it; a battery the user removes is
 * detached from this hub on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class HubServerFromStartTest {

    @ClassRule
    public static final AppServer accounts = new AppServer("user:pass");

    private final MainScreen screen = MainScreen.start();
    private final ComponentRegistry services = screen.app.getAlertConfig();
    private SwitchPreference multiplexer;

    @Test
    public void multiplexerSwitchStartsAndStopsTheHubServer() {
        BleGattServer server = switchOn();
        assertTrue(multiplexer.isChecked());
        BluetoothGattServer gattServer = ReflectionHelpers.getField(server, "gattServer");
        assertTrue(gattServer.getService(GattUuids.SERVICE_HUB) != null);

        multiplexer.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(services.find(HubScanLifecycle.class).isPresent());
        assertNull(ReflectionHelpers.getField(server, "gattServer"));
        assertEquals(0, advertisements());
    }

    @Test
    public void serverClosesWhileTheAdapterIsOffAndKeepsItsHubNameOnTheAdapter() {
        BleGattServer server = switchOn();

        GattStandIn.adapter(false);
        Looping.until(() -> ReflectionHelpers.getField(server, "gattServer") == null);
        GattStandIn.adapter(true);
        HubServerStack.answerServices(server);
        Looping.until(() -> advertisements() == 1);

        // The system names the adapter anew as it comes up; the server gives it the hub's name back.
        String hubName = screen.app.getConnectionManager().getLabel();
        BluetoothAdapter.getDefaultAdapter().setName("Pixel");
        screen.app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_LOCAL_NAME, "Pixel"));
        Looping.until(() -> hubName.equals(BluetoothAdapter.getDefaultAdapter().getName()));
    }

    @Test
    public void signedInUsersHubKeepsAdvertisingWithTheHubIdItWasGiven() {
        signedInHub();
        // The server puts the id in its scan response and advertises again.
        Looping.until(() -> advertisements() == 1);
    }

    @Test
    public void batteryTheUserRemovesIsDetachedFromThisHubOnTheServer() throws Exception {
        HubRemoteId hubId = signedInHub();
        PhysicalDevice bms = screen.app.getCredentialStore().allSessions().iterator().next().getPhysicalDevice();
        // The first poll registers the battery on the account, where this hub's readings of it
        // name the hub.
        assertEquals(ListenableWorker.Result.success(), ServerWorkersTest.run(screen.app, DataReceivingWorker.class,
                new DataReceivingWorker.DeviceRequest(bms, true).toData()));
        DeviceApi account = new ServerApi(accounts.stub()).login("user", "pass").api;
        int remoteId = account.listDevices(null, bms.deviceAddress(), null, null).blockingGet().get(0).getId();
        account.replaceDeviceData(remoteId, Map.of(System.currentTimeMillis() - 1000, Map.of("hub_id", hubId.getId())))
                .blockingAwait();

        screen.app.getNetworkClient().evict(bms);
        // What WorkManager runs once the network is there: the work the removal enqueued.
        Looping.until(() -> !works("device.send.unattended.data.once").isEmpty());
        UUID detach = works("device.send.unattended.data.once").get(0).getId();
        Data input = Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(screen.app)
                .getWorkDatabase().workSpecDao().getWorkSpec(detach.toString()).input).get();
        assertEquals(ListenableWorker.Result.success(), ServerWorkersTest.run(screen.app, DataClearHubIdUnattendedWorker.class, input));
        assertNull(account.getDeviceData(remoteId).blockingGet().getData().get("hub_id"));
    }

    /**
     * A signed-in user turns the multiplexer switch on; WorkManager, once the network is there,
     * runs the work that registers the phone as a hub, which keeps the id it is given.
     */
    private HubRemoteId signedInHub() {
        LoginScreenTest.signIn(screen, "user", "pass");
        switchOn();
        Settings.Global.putString(screen.app.getContentResolver(), Settings.Global.DEVICE_NAME, "Phone");
        Settings.Secure.putString(screen.app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        assertEquals(ListenableWorker.Result.success(), ServerWorkersTest.run(screen.app, DataFetchHubIdWorker.class, Data.EMPTY));
        return (HubRemoteId) screen.app.getAlarmScheduler().getNextDeadline().get();
    }

    private List<WorkInfo> works(String tag) {
        try {
            return WorkManager.getInstance(screen.app).getWorkInfosByTag(tag).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The user has a SmartLi battery and turns on the multiplexer switch; the system's stack
     * answers each service the server adds, and the server advertises.
     */
    private BleGattServer switchOn() {
        SmartLiStandIn bms = new SmartLiStandIn("C0:00:00:00:0C:01", "smartLi-20001");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setIsMultipleAdvertisementSupported(true);
        shadowOf(screen.app).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE);
        bms.switchOn();
        screen.app.getNetworkClient().expire(BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.NONE)
                .deviceAddress(bms.address).name(bms.name).type(PhysicalDeviceType.SmartLiBms).build());
        Looping.until(() -> !screen.app.getCredentialStore().allSessions().isEmpty());

        Fragment settings = screen.open(R.id.settingsFragment, new Bundle());
        PreferenceFragmentCompat general = (PreferenceFragmentCompat) settings.getChildFragmentManager().getFragments().get(0);
        multiplexer = general.findPreference("pref_multiplexer_feature_enabled");
        multiplexer.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BleGattServer server = (BleGattServer) services.find(HubScanLifecycle.class).orElseThrow();
        HubServerStack.answerServices(server);
        Looping.until(() -> advertisements() == 1);
        return server;
    }

    private int advertisements() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getAdvertisementRequestCount();
    }
}
