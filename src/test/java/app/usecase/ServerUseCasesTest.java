package app.usecase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.device.attributes.Mergeable;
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

import java.util.Collections;
import java.util.OptionalLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import model.AssociationId;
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
    private final Function<Throwable, Throwable> errorMapper = t -> new IllegalStateException("mapped", t);

    @Before
    public void setUp() throws Exception {
        server = new ServerStub(0);
        server.addAccount("user@example.com", "secret");
        server.start();
        // The app's client sends the stored access token as a Bearer token.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    if (token.get() != null) {
                        request = request.newBuilder().header("Authorization", "Bearer " + token.get()).build();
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

    private String login(String password) {
        LoginUseCase.InParams params = LoginUseCase.InParams.builder()
                .username("user@example.com")
                .password(password)
                .build();
        return (String) new LoginUseCase(api, errorMapper, Schedulers.trampoline()).execute(params).blockingGet();
    }

    @Test
    public void loginThenRegisterThisPhoneAsHub() {
        token.set(login("secret"));
        assertFalse(token.get().isEmpty());

        FetchHubIdUseCase hubIds = new FetchHubIdUseCase(api, errorMapper, Schedulers.trampoline());
        String hubId = hubIds.execute(new FetchHubIdUseCase.HubIdParams("Phone", "Pixel", "android-1")).blockingGet();

        assertNotNull(hubId);
        assertFalse(hubId.isEmpty());
    }

    @Test
    public void refusedLoginReachesTheCallerThroughTheErrorMapper() {
        try {
            login("wrong");
        } catch (IllegalStateException e) {
            assertEquals("mapped", e.getMessage());
            assertEquals(401, ((retrofit2.HttpException) e.getCause()).code());
            return;
        }
        throw new AssertionError("login with a wrong password succeeded");
    }

    @Test
    public void hubIdNeedsASignedInAccount() {
        FetchHubIdUseCase hubIds = new FetchHubIdUseCase(api, errorMapper, Schedulers.trampoline());
        Throwable error = hubIds.execute(new FetchHubIdUseCase.HubIdParams("Phone", "Pixel", "android-1"))
                .ignoreElement().blockingGet();
        assertEquals("mapped", error.getMessage());
        assertEquals(401, ((retrofit2.HttpException) error.getCause()).code());
    }

    @Test
    public void pollHandsTheServersDataToTheRealtimeService() {
        token.set(login("secret"));
        int remoteId = api.createDevice(DeviceInfoRequest.builder()
                .address("AA:BB:CC:DD:EE:01").type(6).name("Battery Monitor").build())
                .blockingGet().getId();
        api.replaceDeviceData(remoteId, Collections.singletonMap(1_700_000_000_000L, Collections.emptyMap()))
                .blockingAwait();
        PhysicalDevice voltmeter = BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.NONE)
                .deviceAddress("AA:BB:CC:DD:EE:01")
                .name("Battery Monitor")
                .type(PhysicalDeviceType.Voltmeter)
                .build();
        AtomicReference<Object[]> transferEnd = new AtomicReference<>();
        DeviceTransferListener realtimeService = new DeviceTransferListener() {
            @Override
            public void onTransferStart(AssociationId id, PhysicalDevice device, Mergeable data, long timestamp) {
                throw new AssertionError("no transfer was in progress");
            }

            @Override
            public OptionalLong getTransferProgress(PhysicalDevice device) {
                return OptionalLong.empty();
            }

            @Override
            public void onTransferEnd(AssociationId id, PhysicalDevice device, Mergeable data, long timestamp) {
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

        assertEquals(AssociationId.valueOf(5), transferEnd.get()[0]);
        assertSame(voltmeter, transferEnd.get()[1]);
        assertTrue(transferEnd.get()[2] instanceof VoltmeterAttributes);
        assertEquals(1_700_000_000_000L, transferEnd.get()[3]);
    }
}
