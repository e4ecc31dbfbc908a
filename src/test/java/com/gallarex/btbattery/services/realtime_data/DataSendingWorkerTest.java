/*
 * Runs DataSendingWorker for a smart switcher with id 3 and one stored snapshot, once against a
 * running server stub and once after the stub is stopped. The Store fake returns that snapshot
 * from find, and SendDeviceDataUseCase uploads it through the signed-in DeviceApi. The DataStore
 * fake maps the switcher to the remote id passed to run. The DeviceSyncListener fake records each
 * sync report in synced as the device id value followed by the reported flag. The success case is
 * confirmed on the server itself by reading the device's data back.
 */
package com.gallarex.btbattery.services.realtime_data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.testing.TestListenableWorkerBuilder;

import api.errors.ErrorMapper;

import app.device.attributes.HistoricalData;
import app.device.attributes.Store;
import app.device.attributes.SwitcherAttributes;
import app.usecase.SendDeviceDataUseCase;

import com.gallarex.btbattery.network.DeviceApi;
import com.gallarex.btbattery.network.DeviceInfoRequest;
import com.gallarex.btbattery.services.PollingController;
import com.gallarex.btbattery.stubs.server.ServerStub;
import com.google.common.util.concurrent.Futures;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import model.AssociationId;
import model.DataPollResult;
import remote.DataStore;
import remote.DeviceEntry;
import testsupport.Fakes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.ServerApi;

/**
 * Cloud upload: the sending worker pushes a device's stored snapshots to the server and marks the
 * device synced; when the network fails, constrained work is retried and the device is marked as
 * failed to sync.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSendingWorkerTest {

    /**
     * Filled only by the sync listener fake, with entries such as "3 true"; each test expects
     * exactly one entry.
     */
    private final List<String> synced = new ArrayList<>();
    /**
     * Shared by both tests; its id 3 is why every expected synced entry starts with 3.
     */
    private final PhysicalDevice switcher = BluetoothPhysicalDevice.builder()
            .identifier(DeviceIdentifier.of(3L)).deviceAddress("AA:BB:CC:DD:EE:03")
            .type(PhysicalDeviceType.SmartSwitcher).build();
    private ServerStub server;
    private DeviceApi api;

    @Before
    public void setUp() throws Exception {
        server = new ServerStub(0);
        server.addAccount("user@example.com", "secret");
        server.start();
        api = new ServerApi(server).login("user@example.com", "secret").api;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void storedSnapshotsGoToTheServer() {
        // The remote device has to exist before run, because the entry the DataStore fake returns
        // points the upload at this server id.
        int remoteId = api.createDevice(DeviceInfoRequest.builder()
                .address("AA:BB:CC:DD:EE:03").type(5).name("Switcher").build()).blockingGet().getId();

        assertEquals(ListenableWorker.Result.success(), run(remoteId));

        // Reading the data back from the server proves the upload arrived, beyond the worker
        // merely reporting success.
        assertFalse(api.getDeviceData(remoteId).blockingGet().getData().isEmpty());
        assertEquals(List.of("3 true"), synced);
    }

    @Test
    public void networkFailureRetriesAndMarksTheDeviceUnsynced() {
        // The stub is stopped before the run so that requests cannot reach it; tearDown then calls
        // stop on it again.
        server.stop();

        // No remote device is created here, so id 1 only fills the entry that the DataStore fake
        // returns.
        assertEquals(ListenableWorker.Result.retry(), run(1));

        assertEquals(List.of("3 false"), synced);
    }

    private ListenableWorker.Result run(int remoteId) {
        // The snapshot carries switcher attributes with one value set, association id 9 and
        // timestamp 1_700_000_000_000; id 9 matches the association id in the entry the DataStore
        // fake returns.
        SwitcherAttributes state = new SwitcherAttributes();
        state.setInt(4, 2);
        HistoricalData snapshot = HistoricalData.builder().uniqueId(AssociationId.valueOf(9))
                .timestamp(1_700_000_000_000L).data(state).build();
        // find returns the same single snapshot on every call, whatever its arguments.
        Store snapshots = Fakes.proxy(Store.class,
                (name, args) -> name.equals("find") ? Collections.singletonList(snapshot) : null);
        // trampoline keeps the upload on the calling thread, so the worker's Result is final when
        // blockingGet returns.
        SendDeviceDataUseCase upload = new SendDeviceDataUseCase(snapshots, api, new ErrorMapper(),
                Schedulers.trampoline());
        DataStore entries = Fakes.proxy(DataStore.class, (name, args) -> name.equals("findEntry")
                ? Optional.of(DeviceEntry.create(AssociationId.valueOf(9), DataPollResult.of(remoteId), switcher, true))
                : null);
        DeviceSyncListener syncState = Fakes.proxy(DeviceSyncListener.class, (name, args) -> {
            synced.add(((DeviceIdentifier) args[0]).getValue() + " " + args[1]);
            return null;
        });
        DeviceLookup.Callback lock = () -> { };
        // This lookup fake answers findOptional, not findAlternate as in the receiving test, with
        // a callback that does nothing.
        DeviceLookup locks = Fakes.proxy(DeviceLookup.class,
                (name, args) -> name.equals("findOptional") ? Optional.of(lock) : null);
        PollingController bootstrap = Fakes.proxy(PollingController.class,
                (name, args) -> name.equals("getFuture") ? Futures.immediateFuture(null) : null);
        WorkerFactory factory = new WorkerFactory() {
            @Override
            public ListenableWorker createWorker(@NonNull Context context, @NonNull String className,
                    @NonNull WorkerParameters params) {
                return new DataSendingWorker(bootstrap, null, null, () -> upload, entries, syncState,
                        Fakes.proxy(DeviceActions.class, null), locks, context, params);
            }
        };
        // The device and flag reach the worker as input Data, just as an enqueued request would
        // deliver them.
        DataSendingWorker worker = TestListenableWorkerBuilder.from(RuntimeEnvironment.getApplication(),
                        DataSendingWorker.class)
                .setWorkerFactory(factory)
                .setInputData(new DataSendingWorker.DeviceRequest(switcher, true).toData())
                .build();
        return (ListenableWorker.Result) worker.createWork().blockingGet();
    }
}
