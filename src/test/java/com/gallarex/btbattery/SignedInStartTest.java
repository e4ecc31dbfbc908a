package com.gallarex.btbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.gallarex.btbattery.services.PreferencesSettings;
import com.gallarex.btbattery.services.realtime_data.DeviceSyncService;
import com.gallarex.btbattery.services.realtime_data.ServerSyncService;

import app.bluetooth.hubs.HubScanLifecycle;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the start adds for a signed-in user who syncs and uses hubs: the two sync services and the
 * hub server run besides the built-in components; signing in while the app runs asks the server
 * for this phone's hub id.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedInStartTest {

    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startOfASignedInSyncingUserRunsTheSyncServicesAndTheHubServer() {
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getAlertConfig().find(DeviceSyncService.class).isPresent());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_auth_token", "token")
                .putBoolean("pref_sync_devices_to_server", true)
                .putBoolean("pref_multiplexer_feature_enabled", true).commit();
        // The process starts again with these settings.
        AppComponents restarted = new AppComponents(app);
        restarted.initComponents();
        restarted.componentBootstrapper.loadAll(Runnable::run);

        assertTrue(restarted.componentBootstrapper.getFuture().isDone());
        assertTrue(restarted.injectorRegistry.find(DeviceSyncService.class).isPresent());
        assertTrue(restarted.injectorRegistry.find(ServerSyncService.class).isPresent());
        assertTrue(restarted.injectorRegistry.find(HubScanLifecycle.class).isPresent());
    }

    @Test
    public void signingInWithHubsOnAsksForTheHubId() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        PreferencesSettings settings = (PreferencesSettings) app.getAlarmScheduler();
        settings.setFlag(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_multiplexer_feature_enabled", true).commit();

        settings.setHeader("token", "user@example.com");
        shadowOf(Looper.getMainLooper()).idle();

        List<WorkInfo> works = WorkManager.getInstance(app).getWorkInfosForUniqueWork("hub.receive.hub_id.once").get();
        assertEquals(1, works.size());
        assertTrue(works.get(0).getTags().contains("com.gallarex.btbattery.services.realtime_data.DataFetchHubIdWorker"));
    }
}
