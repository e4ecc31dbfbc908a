package com.gallarex.btbattery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.gallarex.btbattery.services.realtime_data.DeviceSyncService;
import com.gallarex.btbattery.services.realtime_data.ServerSyncService;

import app.bluetooth.hubs.HubScanLifecycle;



import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the start adds for a signed-in user who syncs and uses hubs: the two sync services and the
 * hub server run besides the built-in components.
 */
@RunWith(RobolectricTestRunner.class)
public class SignedInStartTest {

    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    private AppComponents restarted;

    /**
     * The restarted components stop with the test, as the app's own do.
     */
    @After
    public void stopRestarted() {
        if (restarted != null) {
            TestMainApplication.stopComponents(restarted.componentBootstrapper);
        }
    }

    @Test
    public void startOfASignedInSyncingUserRunsTheSyncServicesAndTheHubServer() {
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getAlertConfig().find(DeviceSyncService.class).isPresent());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_auth_token", "token")
                .putBoolean("pref_sync_devices_to_server", true)
                .putBoolean("pref_multiplexer_feature_enabled", true).commit();
        // The process starts again with these settings.
        restarted = new AppComponents(app);
        restarted.initComponents();
        restarted.componentBootstrapper.loadAll(Runnable::run);

        assertTrue(restarted.componentBootstrapper.getFuture().isDone());
        assertTrue(restarted.injectorRegistry.find(DeviceSyncService.class).isPresent());
        assertTrue(restarted.injectorRegistry.find(ServerSyncService.class).isPresent());
        assertTrue(restarted.injectorRegistry.find(HubScanLifecycle.class).isPresent());
    }
}
