/*
 * Exercises the server use cases one per test against a fresh ServerStub and a Retrofit DeviceApi
 * whose OkHttp interceptor adds a Bearer header from token. setUp does not sign in. Tests that
 * need an account call login and store the result in token, so a test that skips it sends no
 * Authorization header. Every use case runs on Schedulers.trampoline, on the calling thread, and
 * its result is read with a blocking call. Hand-written DeviceTransferListener, Store and Session
 * objects stand in for the app's services and record what the use cases pass them.
 */
package app.usecase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.device.attributes.HistoricalData;
import app.device.attributes.Mergeable;
import app.device.attributes.Session;
import app.device.attributes.Store;
import app.device.attributes.SwitcherAttributes;
import app.device.attributes.VoltmeterAttributes;

import com.gallarex.btbattery.network.DeviceApi;
import com.gallarex.btbattery.network.DeviceInfoRequest;
import com.gallarex.btbattery.services.realtime_data.DeviceTransferListener;
import com.gallarex.btbattery.stubs.server.ServerStub;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import model.AssociationId;
import model.DeviceRequest;
import model.DataPollResult;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * The server use cases against the server stand-in, over the app's DeviceApi.
 */
public class ServerUseCasesTest {

    private ServerStub server;
    private DeviceApi api;
    private final AtomicReference<String> token = new AtomicReference<>();
    /**
     * Wraps any error under the message "mapped" with the original as cause, so tests reach the
     * HTTP error through getCause.
     */
    private final Function<Throwable, Throwable> errorMapper =
            t -> new IllegalStateException("mapped", t);

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server with one account, the one login signs in to.
        server = new ServerStub(0);
        server.addAccount("user@example.com", "secret");
        server.start();
        // The app's client sends the stored access token as a Bearer token.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // Without a token the request is sent unchanged, with no Authorization header.
                    if (token.get() != null) {
                        request = request.newBuilder()
                                .header("Authorization", "Bearer " + token.get())
                                .build();
                    }
                    return chain.proceed(request);
                })
                .build();
        api = new Retrofit.Builder()
                .baseUrl(server.apiUrl())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create())
                .client(client)
                .build()
                .create(DeviceApi.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Signs in with the given password and returns the access token, cast to String.
     */
    private String login(String password) {
        LoginUseCase.InParams params = LoginUseCase.InParams.builder()
                .username("user@example.com")
                .password(password)
                .build();
        return (String) new LoginUseCase(api, errorMapper, Schedulers.trampoline())
                .execute(params)
                .blockingGet();
    }

    @Test
    public void hubIdNeedsASignedInAccount() {
        FetchHubIdUseCase hubIds = new FetchHubIdUseCase(api, errorMapper, Schedulers.trampoline());
        // ignoreElement turns the Single into a Completable, whose blockingGet returns the error,
        // or null on success, instead of throwing.
        Throwable error = hubIds.execute(new FetchHubIdUseCase.HubIdParams("Phone", "Pixel", "android-1"))
                .ignoreElement().blockingGet();
        assertEquals("mapped", error.getMessage());
        // Without a token the server answered 401, carried as the cause in Retrofit's
        // HttpException.
        assertEquals(401, ((retrofit2.HttpException) error.getCause()).code());
    }

    @Test
    public void pollHandsTheServersDataToTheRealtimeService() {
        token.set(login("secret"));
        int remoteId = api.createDevice(DeviceInfoRequest.builder()
                .address("AA:BB:CC:DD:EE:01").type(6).name("Battery Monitor").build())
                .blockingGet().getId();
        // One entry at timestamp 1_700_000_000_000 with an empty data map; the listener must
        // report that timestamp.
        api.replaceDeviceData(remoteId, Collections.singletonMap(1_700_000_000_000L, Collections.emptyMap()))
                .blockingAwait();
        // The local device has no identifier; the use case gets the server id separately.
        PhysicalDevice voltmeter = BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.NONE)
                .deviceAddress("AA:BB:CC:DD:EE:01")
                .name("Battery Monitor")
                .type(PhysicalDeviceType.Voltmeter)
                .build();
        AtomicReference<Object[]> transferEnd = new AtomicReference<>();
        // onTransferStart throws, so the poll must report its data only through onTransferEnd; the
        // progress query reports none.
        DeviceTransferListener realtimeService = new DeviceTransferListener() {
            @Override
            public void onTransferStart(AssociationId id, PhysicalDevice device, Mergeable data,
                    long timestamp) {
                throw new AssertionError("no transfer was in progress");
            }

            @Override
            public OptionalLong getTransferProgress(PhysicalDevice device) {
                return OptionalLong.empty();
            }

            @Override
            public void onTransferEnd(AssociationId id, PhysicalDevice device, Mergeable data,
                    long timestamp) {
                transferEnd.set(new Object[] {id, device, data, timestamp});
            }
        };

        new PollDeviceDataUseCase(api, realtimeService, errorMapper, Schedulers.trampoline())
                .execute(PollDeviceDataUseCase.InParams.builder()
                        .associationId(AssociationId.valueOf(5))
                        .remoteId(DataPollResult.of(remoteId))
                        .device(voltmeter)
                        .build())
                .blockingAwait();

        // The association id and the same device instance pass through unchanged, and the data
        // arrives as VoltmeterAttributes.
        assertEquals(AssociationId.valueOf(5), transferEnd.get()[0]);
        assertSame(voltmeter, transferEnd.get()[1]);
        assertTrue(transferEnd.get()[2] instanceof VoltmeterAttributes);
        assertEquals(1_700_000_000_000L, transferEnd.get()[3]);
    }

    @Test
    public void storedSnapshotsAreSentThenDroppedFromTheStore() {
        token.set(login("secret"));
        int remoteId = api.createDevice(DeviceInfoRequest.builder()
                .address("AA:BB:CC:DD:EE:02").type(5).name("Switcher").build())
                .blockingGet().getId();
        SwitcherAttributes switcher = new SwitcherAttributes();
        // Gives the snapshot some data, which the server must then hold.
        switcher.setInt(4, 2);
        HistoricalData snapshot = HistoricalData.builder()
                .uniqueId(AssociationId.valueOf(9))
                .timestamp(1_700_000_000_000L)
                .data(switcher)
                .build();
        // Collects each set passed to retainKeys, in call order.
        List<Set> dropped = new ArrayList<>();
        // save throws, so sending must not store anything; find checks that it is asked for
        // association 9 and returns the one snapshot.
        Store store = new Store() {
            @Override
            public void save(HistoricalData data) {
                throw new AssertionError("sending stores nothing");
            }

            @Override
            public Collection find(AssociationId id, PhysicalDeviceType type) {
                assertEquals(AssociationId.valueOf(9), id);
                return Collections.singletonList(snapshot);
            }

            @Override
            public boolean contains(AssociationId id) {
                return true;
            }

            @Override
            public void retainKeys(AssociationId id, Set keys) {
                dropped.add(keys);
            }
        };

        new SendDeviceDataUseCase(store, api, errorMapper, Schedulers.trampoline())
                .execute(SendDeviceDataUseCase.InParams.builder()
                        .associationId(AssociationId.valueOf(9))
                        .remoteId(DataPollResult.of(remoteId))
                        .deviceType(PhysicalDeviceType.SmartSwitcher)
                        .build())
                .blockingAwait();

        // Read back from the server: the snapshot's timestamp and non-empty data must be there.
        com.gallarex.btbattery.network.DeviceData onServer = api.getDeviceData(remoteId).blockingGet();
        assertEquals(1_700_000_000_000L, onServer.getTimestamp());
        assertFalse(onServer.getData().isEmpty());
        // retainKeys was called once, with a set holding only the sent snapshot's timestamp.
        assertEquals(Collections.singletonList(Collections.singleton(1_700_000_000_000L)), dropped);
    }

    /** The account session: open while signed in. */
    private static Session session(boolean open) {
        // Only isOpen carries state; listener, header and close calls are ignored, and status and
        // id are empty.
        return new Session() {
            @Override
            public void addSessionListener(Session.SessionListener listener) {
            }

            @Override
            public void removeSessionListener(Session.SessionListener listener) {
            }

            @Override
            public void setHeader(String name, String value) {
            }

            @Override
            public void close() {
            }

            @Override
            public boolean isOpen() {
                return open;
            }

            @Override
            public Optional getOptionalStatus() {
                return Optional.empty();
            }

            @Override
            public Optional getOptionalId() {
                return Optional.empty();
            }
        };
    }

    @Test
    public void accountDevicesAreFetchedPageByPage() {
        token.set(login("secret"));
        // Each address holds i in its last two octets as hex: i = 51 gives 51 / 256 = 0 and 51 %
        // 256 = 51 = 0x33, so AA:BB:CC:DD:00:33.
        for (int i = 0; i < 52; i++) {
            api.createDevice(DeviceInfoRequest.builder()
                    .address(String.format("AA:BB:CC:DD:%02X:%02X", i / 256, i % 256))
                    .type(6)
                    .name("Battery Monitor")
                    .build()).blockingGet();
        }

        // The session is open and the token is set, so the use case may query the server for the
        // account's devices.
        List devices = (List) new FetchDevicesUseCase(api, session(true), errorMapper, Schedulers.trampoline())
                .execute("dummy").blockingGet();

        assertEquals(52, devices.size());
        // The last of the 52 results must be the last device created, so paging has to keep
        // creation order, and type 6 must come back as Voltmeter.
        DeviceRequest last = (DeviceRequest) devices.get(51);
        assertEquals(PhysicalDeviceType.Voltmeter, last.getDevice().type());
        assertEquals("AA:BB:CC:DD:00:33", last.getDevice().deviceAddress());
    }

    @Test
    public void noDevicesAreFetchedWhileSignedOut() {
        // With no login and a closed session the result is an empty list, not an error.
        List devices = (List) new FetchDevicesUseCase(api, session(false), errorMapper, Schedulers.trampoline())
                .execute("dummy").blockingGet();
        assertTrue(devices.isEmpty());
    }
}
