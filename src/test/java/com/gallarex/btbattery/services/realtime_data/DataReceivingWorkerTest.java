/*
 * Drives one DataReceivingWorker run for a voltmeter whose remote copy on the server stub holds
 * one data point, then checks the effect on a real RealtimeDataService and on recorded fake calls.
 * The test creates the remote device and its data through the signed-in DeviceApi. It then wires a
 * DataStore fake whose entry links the local device with id 7 to that remote id. run builds the
 * poll use case on the same API and realtime service and makes the other collaborators fakes that
 * append to the shared calls list. It hands the device to the worker as input data. The ordered
 * list shows in which sequence those fakes were reached.
 */
package com.gallarex.btbattery.services.realtime_data;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.testing.TestListenableWorkerBuilder;

import api.errors.ErrorMapper;

import app.connection.ListenerRegistry;
import app.connection.SessionRegistry;
import app.device.attributes.Store;
import app.usecase.PollDeviceDataUseCase;

import com.gallarex.btbattery.network.DeviceApi;
import com.gallarex.btbattery.network.DeviceInfoRequest;
import com.gallarex.btbattery.services.PollingController;
import com.gallarex.btbattery.stubs.server.ServerStub;
import com.google.common.util.concurrent.Futures;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.DeviceRepository;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;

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
 * Polling the server: the receiving worker fetches a device's data from the server and hands it to
 * the realtime service, then records the device as synced and the poll as successful.
 */
@RunWith(RobolectricTestRunner.class)
public class DataReceivingWorkerTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Shared by the DataStore fake and the fakes built in run, so one list keeps the order across
     * all of them.
     */
    private final List<String> calls = new ArrayList<>();
    private ServerStub server;
    private DeviceApi api;

    @Before
    public void setUp() throws Exception {
        server = new ServerStub(0);
        server.addAccount("user@example.com", "secret");
        server.start();
        // login returns the ServerApi, so api is bound to a signed-in session for every request
        // the test and the worker make.
        api = new ServerApi(server).login("user@example.com", "secret").api;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void serverDataReachesTheRealtimeService() {
        // The remote device is created first because its server id is needed both for the data
        // upload and for the entry the fake store returns.
        int remoteId = api.createDevice(DeviceInfoRequest.builder()
                .address("AA:BB:CC:DD:EE:07").type(6).name("Battery Monitor").build()).blockingGet().getId();
        // One data point keyed at 1_700_000_000_000 ms with an empty value map becomes the only
        // data the server holds for this device.
        api.replaceDeviceData(remoteId, Collections.singletonMap(1_700_000_000_000L, Collections.emptyMap()))
                .blockingAwait();
        // The local device has id 7 and the same address as the remote one; that id shows up in
        // the expected "setDeviceSynced 7 true" entry.
        PhysicalDevice voltmeter = BluetoothPhysicalDevice.builder().identifier(DeviceIdentifier.of(7L))
                .deviceAddress("AA:BB:CC:DD:EE:07").name("Battery Monitor").type(PhysicalDeviceType.Voltmeter).build();
        DeviceEntry entry = DeviceEntry.create(AssociationId.valueOf(9), DataPollResult.of(remoteId), voltmeter, true);
        // findEntry always answers with the entry above, whatever its arguments; updatePolling is
        // logged with its third argument, which after this poll is expected to be true.
        DataStore entries = Fakes.proxy(DataStore.class, (name, args) -> {
            if (name.equals("updatePolling")) {
                calls.add(name + " " + args[2]);
            }
            return name.equals("findEntry") ? Optional.of(entry) : null;
        });
        RealtimeDataService realtime = new RealtimeDataService(Fakes.proxy(DeviceCallbacks.class, null),
                () -> Fakes.proxy(SessionRegistry.class, null), () -> Fakes.proxy(ListenerRegistry.class, null),
                Fakes.proxy(RealtimeDataService.DataFilter.class, null), entries);
        // The service is started before the worker runs so it can receive what the poll delivers.
        realtime.start();

        assertEquals(ListenableWorker.Result.success(), run(voltmeter, entries, realtime));

        // getTransferProgress reporting exactly the timestamp of the server's single data point
        // shows that the fetched data passed through the service.
        assertEquals(OptionalLong.of(1_700_000_000_000L), realtime.getTransferProgress(voltmeter));
        // The expected order is fixed: the device is first marked synced, then the connect action
        // runs, and only after both is polling recorded as successful.
        assertEquals(List.of("setDeviceSynced 7 true", "onConnect", "updatePolling true"), calls);
    }

    private ListenableWorker.Result run(PhysicalDevice device, DataStore entries, RealtimeDataService realtime) {
        // The use case gets the same realtime service instance that the test later queries, which
        // is the path by which fetched data reaches it.
        PollDeviceDataUseCase poll = new PollDeviceDataUseCase(api, realtime, new ErrorMapper()::apply, Schedulers.trampoline());
        PollingController bootstrap = Fakes.proxy(PollingController.class,
                (name, args) -> name.equals("getFuture") ? Futures.immediateFuture(null) : null);
        // findParent resolves to the device under test for any argument; every other repository
        // method returns null.
        DeviceRepository devices = Fakes.proxy(DeviceRepository.class,
                (name, args) -> name.equals("findParent") ? Optional.of(device) : null);
        // Each call is logged as method name, device id value and second argument, for example
        // "setDeviceSynced 7 true".
        DeviceSyncListener syncState = Fakes.proxy(DeviceSyncListener.class, (name, args) -> {
            calls.add(name + " " + ((DeviceIdentifier) args[0]).getValue() + " " + args[1]);
            return null;
        });
        DeviceActions actions = Fakes.proxy(DeviceActions.class, (name, args) -> {
            calls.add(name);
            return null;
        });
        // findAlternate hands back a callback that does nothing, so the worker gets the lookup
        // result it asks for without any side effect.
        DeviceLookup.Callback lock = () -> { };
        DeviceLookup locks = Fakes.proxy(DeviceLookup.class,
                (name, args) -> name.equals("findAlternate") ? Optional.of(lock) : null);
        WorkerFactory factory = new WorkerFactory() {
            @Override
            public ListenableWorker createWorker(@NonNull Context appContext, @NonNull String className,
                    @NonNull WorkerParameters params) {
                return new DataReceivingWorker(bootstrap, devices, entries, Fakes.proxy(Store.class, null), actions,
                        null, null, () -> poll, syncState, locks, appContext, params);
            }
        };
        // DeviceRequest(device, true).toData() encodes the device and flag as the worker's input
        // Data, the same channel WorkManager would use to tell the worker which device to poll.
        DataReceivingWorker worker = TestListenableWorkerBuilder.from(context, DataReceivingWorker.class)
                .setWorkerFactory(factory)
                .setInputData(new DataReceivingWorker.DeviceRequest(device, true).toData())
                .build();
        return (ListenableWorker.Result) worker.createWork().blockingGet();
    }
}
