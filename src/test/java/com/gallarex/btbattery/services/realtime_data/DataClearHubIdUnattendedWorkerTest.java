/*
 * Runs DataClearHubIdUnattendedWorker against a local ServerStub through the real DeviceApi. setUp
 * starts the stub with one account and logs in. run builds the worker through a WorkerFactory that
 * injects a fake PollingController and a DetachHubUseCase on the trampoline scheduler. It passes
 * the input as work data and blocks for the worker's result.
 */
package com.gallarex.btbattery.services.realtime_data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.testing.TestListenableWorkerBuilder;

import api.errors.ErrorMapper;

import app.hub.HubRemoteId;
import app.usecase.DetachHubUseCase;

import com.gallarex.btbattery.network.DeviceApi;
import com.gallarex.btbattery.network.DeviceInfoRequest;
import com.gallarex.btbattery.services.PollingController;
import com.gallarex.btbattery.stubs.server.ServerStub;
import com.google.common.util.concurrent.Futures;

import device.PhysicalDeviceType;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import model.DataPollResult;
import testsupport.Fakes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.ServerApi;

/**
 * Detaching a device from this phone's hub: the worker clears the device's hub id on the server;
 * a device the server does not know is retried later (only a 400 answer stops the retries).
 */
@RunWith(RobolectricTestRunner.class)
public class DataClearHubIdUnattendedWorkerTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Both are set anew in setUp for each test and used by run.
     */
    private ServerStub server;
    private DeviceApi api;

    @Before
    public void setUp() throws Exception {
        server = new ServerStub(0);
        server.addAccount("user@example.com", "secret");
        server.start();
        // The logged-in API is used both to prepare server data and inside the use case.
        api = new ServerApi(server).login("user@example.com", "secret").api;
    }

    @After
    public void tearDown() {
        // Stops the stub after each test so the next test starts a fresh one.
        server.stop();
    }

    @Test
    public void hubIdIsClearedOnTheServer() {
        // Creates the device on the server and keeps the remote id the server assigns.
        int remoteId = api.createDevice(DeviceInfoRequest.builder()
                .address("AA:BB:CC:DD:EE:06").type(6).name("Battery Monitor").build()).blockingGet().getId();
        api.replaceDeviceData(remoteId, Map.of(1_700_000_000_000L, Map.of("hub_id", "hub-1"))).blockingAwait();
        // Confirms the hub id is set first, so the later null can only come from the worker.
        assertEquals("hub-1", api.getDeviceData(remoteId).blockingGet().getData().get("hub_id"));

        assertEquals(ListenableWorker.Result.success(), run(remoteId));

        assertNull(api.getDeviceData(remoteId).blockingGet().getData().get("hub_id"));
    }

    @Test
    public void unknownDeviceIsRetried() {
        // Remote id 999 was never created on this server, so the worker must answer retry rather
        // than failure.
        assertEquals(ListenableWorker.Result.retry(), run(999));
    }

    private ListenableWorker.Result run(int remoteId) {
        // The trampoline scheduler runs work on the calling thread, so the blocking wait below
        // does not depend on other threads.
        DetachHubUseCase detach = new DetachHubUseCase(api, new ErrorMapper(), Schedulers.trampoline());
        // getFuture returns an already completed future, so the worker does not wait for start-up.
        PollingController bootstrap = Fakes.proxy(PollingController.class,
                (name, args) -> name.equals("getFuture") ? Futures.immediateFuture(null) : null);
        WorkerFactory factory = new WorkerFactory() {
            @Override
            public ListenableWorker createWorker(@NonNull Context appContext, @NonNull String className,
                    @NonNull WorkerParameters params) {
                // The use case reaches the worker through a supplier lambda that always returns
                // the same instance.
                return new DataClearHubIdUnattendedWorker(bootstrap, () -> detach, appContext, params);
            }
        };
        // Input: the remote id, device type Voltmeter, a timestamp and hub id "hub-1", turned into
        // work data by toWorkData.
        DataClearHubIdUnattendedWorker.ClearHubIdInput input = new DataClearHubIdUnattendedWorker.ClearHubIdInput(
                DataPollResult.of(remoteId), PhysicalDeviceType.Voltmeter, 1_700_000_100_000L, HubRemoteId.of("hub-1"));
        DataClearHubIdUnattendedWorker worker = TestListenableWorkerBuilder
                .from(context, DataClearHubIdUnattendedWorker.class)
                .setWorkerFactory(factory).setInputData(input.toWorkData()).build();
        // blockingGet waits for the work's single result.
        return (ListenableWorker.Result) worker.createWork().blockingGet();
    }
}
