/*
 * Each test starts a stub server holding one account and points the app at it, and tearDown stops
 * the server and clears the API and license URL properties. The test signs in by handing the
 * realtime source a token from a real login, then waits until WorkManager holds the unique hub-id
 * work. It runs that worker through run(), which builds it with the app's own worker factory and
 * loops until its Rx result arrives. The hub id the worker leaves with the alarm scheduler is
 * written into a new device's data on the server, and the clear worker, run with that id, must
 * remove it.
 */
package app.usecase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.RxWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.testing.TestListenableWorkerBuilder;

import app.hub.HubRemoteId;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.network.DeviceInfoRequest;
import com.gallarex.btbattery.services.realtime_data.DataClearHubIdUnattendedWorker;
import com.gallarex.btbattery.services.realtime_data.DataFetchHubIdWorker;
import com.gallarex.btbattery.stubs.server.ServerStub;

import device.PhysicalDeviceType;

import io.reactivex.observers.TestObserver;

import java.util.List;
import java.util.Map;

import model.DataPollResult;

import okhttp3.Credentials;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Looping;
import testsupport.ServerApi;

/**
 * The app's server use cases as its sync workers run them, built by the worker factory the running
 * app gave WorkManager: with the hub feature and sync on, signing in has the app ask for this
 * phone's hub id, which the worker registers and keeps; a device is then detached from the hub.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerWorkersTest {

    /**
     * A fresh stub per test, so accounts and device data never carry over between tests.
     */
    private ServerStub server;

    @Before
    public void setUp() throws Exception {
        server = new ServerStub(0);
        // The account is added before start() so the login calls below can succeed.
        server.addAccount("user@example.com", "secret");
        server.start();
        server.pointAppAtThis();
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so no later test in the same JVM inherits these URL properties.
        System.clearProperty("btbattery.api.url");
        System.clearProperty("btbattery.license.url");
    }

    /** Runs the worker as WorkManager does, built by the running app's worker factory. */
    public static ListenableWorker.Result run(MainApplication app, Class<? extends RxWorker> type, Data input) {
        // The factory comes from the configuration WorkManager was initialised with, so the worker
        // gets the same constructor arguments the running app supplies; the builder's default
        // factory would only build a worker through its plain constructor.
        RxWorker worker = TestListenableWorkerBuilder.from(app, type)
                .setWorkerFactory(WorkManagerImpl.getInstance(app).getConfiguration().getWorkerFactory())
                .setInputData(input).build();
        // test() subscribes to the worker's Single and collects what it emits.
        TestObserver<ListenableWorker.Result> result = worker.createWork().test();
        // The result can arrive after createWork returns, so reading values() at once could find
        // none.
        Looping.until(() -> result.valueCount() == 1);
        return result.values().get(0);
    }

    @Test
    public void signedInHubPhoneGetsItsHubIdAndDetachesADevice() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Settings.Global.putString(app.getContentResolver(), Settings.Global.DEVICE_NAME, "Phone");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        // apply() updates the in-memory preferences at once, so the sign-in below already sees
        // both flags set.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_multiplexer_feature_enabled", true).putBoolean("pref_sync_devices_to_server", true).apply();
        // The account's session, as the login screen stores it.
        app.getRealtimeSource().setHeader(new ServerApi(server).api.login(Credentials.basic("user@example.com", "secret"))
                .blockingGet().getAccessToken(), "user@example.com");
        // Sign-in enqueues the work asynchronously, so the loop waits until the unique work name
        // has at least one entry.
        Looping.until(() -> !workInfos(app).isEmpty());
        // WorkManager tags each request with its worker's class name, which identifies which
        // worker was enqueued.
        assertTrue(workInfos(app).get(0).getTags().contains(DataFetchHubIdWorker.class.getName()));

        // What WorkManager runs once the network is there.
        assertEquals(ListenableWorker.Result.success(), run(app, DataFetchHubIdWorker.class, Data.EMPTY));
        // The fetched hub id is read back from where the worker stored it; the cast fails the test
        // if anything else was stored there.
        HubRemoteId hubId = (HubRemoteId) app.getAlarmScheduler().getNextDeadline().get();

        // A separate client logged in as the same account, used to set up and inspect server data
        // without going through the app.
        ServerApi account = new ServerApi(server).login("user@example.com", "secret");
        int remoteId = account.api.createDevice(DeviceInfoRequest.builder()
                .address("AA:BB:CC:DD:EE:06").type(6).name("Battery Monitor").build()).blockingGet().getId();
        // Stores the hub id in the device's data under a timestamp key, so the device starts out
        // attached to this phone's hub.
        account.api.replaceDeviceData(remoteId, Map.of(1_700_000_000_000L, Map.of("hub_id", hubId.getId()))).blockingAwait();
        // The clear input carries a timestamp 100 000 ms after the one written above; toWorkData
        // turns it into the Data WorkManager would pass in.
        Data detach = new DataClearHubIdUnattendedWorker.ClearHubIdInput(DataPollResult.of(remoteId),
                PhysicalDeviceType.Voltmeter, 1_700_000_100_000L, hubId).toWorkData();
        assertEquals(ListenableWorker.Result.success(), run(app, DataClearHubIdUnattendedWorker.class, detach));
        // A success result alone doesn't prove the detach, so the server's copy of the device data
        // is checked for the key.
        assertNull(account.api.getDeviceData(remoteId).blockingGet().getData().get("hub_id"));
    }

    private static List<WorkInfo> workInfos(MainApplication app) {
        try {
            // Future.get() blocks until WorkManager answers; its checked exceptions are rethrown
            // as AssertionError so the helper can be called inside Looping.until's lambda.
            return WorkManager.getInstance(app).getWorkInfosForUniqueWork("hub.receive.hub_id.once").get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
