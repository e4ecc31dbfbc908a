package com.gallarex.btbattery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import com.gallarex.btbattery.services.PreferencesSettings;
import com.gallarex.btbattery.services.realtime_data.DeviceSyncService;
import com.gallarex.btbattery.services.realtime_data.ServerSyncService;
import com.gallarex.btbattery.stubs.server.ServerStub;

import api.errors.ErrorMapper;
import app.bluetooth.hubs.HubScanLifecycle;
import app.usecase.LoginUseCase;
import io.reactivex.schedulers.Schedulers;

import component.Component;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import testsupport.Looping;
import testsupport.ServerApi;

/**
 * What the start adds for a signed-in user who syncs and uses hubs: the two sync services and the
 * hub server run besides the built-in components; signing in while the app runs registers this
 * phone as a hub on the server stand-in and keeps the hub id it gets.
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
            List<Component> components = ReflectionHelpers.getField(restarted.componentBootstrapper, "components");
            components.forEach(Component::stop);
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
        AppComponents restarted = new AppComponents(app);
        this.restarted = restarted;
        restarted.initComponents();
        restarted.componentBootstrapper.loadAll(Runnable::run);

        assertTrue(restarted.componentBootstrapper.getFuture().isDone());
        assertTrue(restarted.injectorRegistry.find(DeviceSyncService.class).isPresent());
        assertTrue(restarted.injectorRegistry.find(ServerSyncService.class).isPresent());
        assertTrue(restarted.injectorRegistry.find(HubScanLifecycle.class).isPresent());
    }

    @Test
    public void signingInWithHubsOnRegistersThePhoneAsAHub() throws Exception {
        ServerStub server = new ServerStub(0);
        server.addAccount("user@example.com", "secret");
        server.start();
        server.pointAppAtThis();
        try {
            shadowOf(Looper.getMainLooper()).idle();
            Settings.Global.putString(app.getContentResolver(), Settings.Global.DEVICE_NAME, "Phone");
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
            PreferencesSettings settings = (PreferencesSettings) app.getAlarmScheduler();
            settings.setFlag(true);
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putBoolean("pref_multiplexer_feature_enabled", true).commit();

            // What the login screen stores once the server accepted the user.
            String token = new LoginUseCase(new ServerApi(server).api, new ErrorMapper(), Schedulers.trampoline())
                    .execute(LoginUseCase.InParams.builder().username("user@example.com").password("secret").build())
                    .blockingGet().toString();
            settings.setHeader(token, "user@example.com");
            networkIsUp();

            Looping.until(() -> settings.getNextDeadline().isPresent());
        } finally {
            server.stop();
            System.clearProperty("btbattery.api.url");
            System.clearProperty("btbattery.license.url");
        }
    }

    /**
     * The hub id work waits for a network; the phone reports one.
     */
    private void networkIsUp() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), capabilities);
        }
    }
}
