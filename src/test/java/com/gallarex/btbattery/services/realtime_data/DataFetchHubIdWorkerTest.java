/*
 * Runs the hub-id worker once under Robolectric against an in-process server stub that holds one
 * account, once after signing in and once without. Each test makes its own PreferencesSettings.
 * run passes those settings into the worker through a custom WorkerFactory, together with a fetch
 * use case built on the shared DeviceApi and a polling-controller fake whose getFuture is already
 * complete. Each test reads the worker's Result, then checks whether settings.getNextDeadline()
 * holds a value.
 */
package com.gallarex.btbattery.services.realtime_data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.testing.TestListenableWorkerBuilder;

import api.errors.ErrorMapper;

import app.usecase.FetchHubIdUseCase;

import com.gallarex.btbattery.network.DeviceApi;
import com.gallarex.btbattery.services.PollingController;
import com.gallarex.btbattery.services.PreferencesSettings;
import com.gallarex.btbattery.stubs.server.ServerStub;
import com.google.common.util.concurrent.Futures;

import io.reactivex.schedulers.Schedulers;

import testsupport.Fakes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import testsupport.ServerApi;

/**
 * This phone as a hub: the worker registers the phone with the server and keeps the hub id it gets
 * in the settings; without a signed-in account the work is retried and no id is kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataFetchHubIdWorkerTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private ServerStub server;
    private DeviceApi api;
    private ServerApi serverApi;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh stub, stopped in tearDown, so an account or login from one test
        // cannot leak into the next.
        server = new ServerStub(0);
        server.addAccount("user@example.com", "secret");
        server.start();
        // The device name and Android ID are fixed in the Robolectric system settings before any
        // worker runs, so anything reading them through the content resolver handed to the worker
        // sees known values.
        Settings.Global.putString(context.getContentResolver(), Settings.Global.DEVICE_NAME, "Phone");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        serverApi = new ServerApi(server);
        api = serverApi.api;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signedInPhoneGetsAndKeepsItsHubId() {
        // Signing in through ServerApi is the only step the retry test leaves out, so it alone
        // decides between success and retry.
        serverApi.login("user@example.com", "secret");
        PreferencesSettings settings = new PreferencesSettings(context);

        // The same settings object given to the worker is read afterwards, which is how the kept
        // value becomes visible to the assertion.
        assertEquals(ListenableWorker.Result.success(), run(settings));

        assertTrue(settings.getNextDeadline().isPresent());
    }

    @Test
    public void refusedRegistrationIsRetried() {
        // With no login the run returns retry, and the settings object is left without a next
        // deadline.
        PreferencesSettings settings = new PreferencesSettings(context);

        assertEquals(ListenableWorker.Result.retry(), run(settings));

        assertFalse(settings.getNextDeadline().isPresent());
    }

    private ListenableWorker.Result run(PreferencesSettings settings) {
        // Schedulers.trampoline runs the use case on the calling thread, so blockingGet below
        // returns only after the whole registration attempt has finished.
        FetchHubIdUseCase hubIds = new FetchHubIdUseCase(api, new ErrorMapper()::apply, Schedulers.trampoline());
        // The fake answers getFuture with an already completed future and returns null for every
        // other method.
        PollingController bootstrap = Fakes.proxy(PollingController.class,
                (name, args) -> name.equals("getFuture") ? Futures.immediateFuture(null) : null);
        // The factory ignores className and always builds a DataFetchHubIdWorker from the test's
        // own dependencies, which is what puts the test's settings object into the worker.
        WorkerFactory factory = new WorkerFactory() {
            @Override
            public ListenableWorker createWorker(@NonNull Context appContext, @NonNull String className,
                    @NonNull WorkerParameters params) {
                return new DataFetchHubIdWorker(appContext.getContentResolver(), bootstrap, settings,
                        () -> hubIds, appContext, params);
            }
        };
        DataFetchHubIdWorker worker = TestListenableWorkerBuilder.from(context, DataFetchHubIdWorker.class)
                .setWorkerFactory(factory).build();
        // createWork yields an Rx single for this worker; blockingGet waits for it, and the cast
        // narrows the value to ListenableWorker.Result for the equality checks.
        return (ListenableWorker.Result) worker.createWork().blockingGet();
    }
}
