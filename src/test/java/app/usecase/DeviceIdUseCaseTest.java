/*
 * Runs the server use cases against a ServerStub through a Retrofit DeviceApi built with the
 * RxJava 2 call adapter and the Moshi converter. An OkHttp interceptor adds a Bearer header
 * whenever token holds a value. setUp fills the token by signing in with LoginUseCase, so each
 * test starts signed in unless it clears it. Use cases run on Schedulers.trampoline, which
 * executes work on the calling thread, so blocking calls return the result inside the test. The
 * resolver helper fakes the controller stores that DeviceTypeResolver consults.
 */
package app.usecase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.braromex.ControllerService;
import app.braromex.PeldevikBoostSettings;
import app.braromex.PeldevikController;

import com.gallarex.btbattery.network.DeviceApi;
import com.gallarex.btbattery.network.DeviceTypeResolver;
import com.gallarex.btbattery.stubs.server.ServerStub;

import device.BluetoothPhysicalDevice;
import device.DeviceIdentifier;
import device.DeviceRepository;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import model.AssociationId;
import model.DataPollResult;
import model.RemoteDevice;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import remote.DataStore;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

import testsupport.Fakes;

/**
 * Registering a device on the server (its id is kept under the device's association id) and
 * finding it again, over the app's DeviceApi against the server stand-in; the type code each
 * device is registered under comes from DeviceTypeResolver.
 */
public class DeviceIdUseCaseTest {

    private ServerStub server;
    private DeviceApi api;
    /**
     * Read on every request, so setting or clearing it changes the header of later calls only.
     */
    private final AtomicReference<String> token = new AtomicReference<>();
    /**
     * Wraps any error under the message "mapped" with the original as cause; a test checks that
     * message to see the mapper ran.
     */
    private final Function<Throwable, Throwable> errorMapper = t -> new IllegalStateException("mapped", t);

    @Before
    public void setUp() throws Exception {
        server = new ServerStub(0);
        // The account is added before start, and setUp signs in with the same credentials.
        server.addAccount("user@example.com", "secret");
        server.start();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // A null token sends the request without an Authorization header.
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
        // The login result is cast to String and used as the access token for every later request.
        token.set((String) new LoginUseCase(api, errorMapper, Schedulers.trampoline())
                .execute(LoginUseCase.InParams.builder().username("user@example.com").password("secret").build())
                .blockingGet());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every device built here has identifier 7; only type, address and name differ.
     */
    private static PhysicalDevice device(PhysicalDeviceType type, String address, String name) {
        return BluetoothPhysicalDevice.builder()
                .identifier(DeviceIdentifier.of(7))
                .deviceAddress(address)
                .name(name)
                .type(type)
                .build();
    }

    /** A resolver whose stores know one boost controller (logical id "boost-1") with the given type. */
    private static DeviceTypeResolver resolver(Integer boostControllerType) {
        // findCategory yields the "boost-1" controller only when a type was given, and otherwise
        // returns null rather than an empty Optional. findFirstMatch returns settings carrying the
        // given type, which may itself be null.
        ControllerService controllers = Fakes.proxy(ControllerService.class, (name, args) -> {
            if (name.equals("findCategory") && boostControllerType != null) {
                PeldevikController controller = PeldevikController.builder()
                        .identifier("boost-1")
                        .host(device(PhysicalDeviceType.PeldevikBoost, "AA:BB:CC:DD:EE:09", "M-2420P"))
                        .build();
                return Optional.of(controller);
            }
            if (name.equals("findFirstMatch") && "boost-1".equals(args[0])) {
                return Optional.of(PeldevikBoostSettings.builder().controllerType(boostControllerType).build());
            }
            return null;
        });
        return new DeviceTypeResolver(controllers, Fakes.proxy(DeviceRepository.class, null));
    }

    @Test
    public void registeredDeviceIdIsStoredAndTheDeviceIsFoundAgain() {
        // Holds the arguments of the last updateRemoteId call: the association id first, then the
        // result holding the server id.
        AtomicReference<Object[]> stored = new AtomicReference<>();
        DataStore store = Fakes.proxy(DataStore.class, (name, args) -> {
            if (name.equals("updateRemoteId")) {
                stored.set(args);
            }
            return null;
        });
        PhysicalDevice voltmeter = device(PhysicalDeviceType.Voltmeter, "AA:BB:CC:DD:EE:01", "Battery Monitor");

        DataPollResult id = new GetDeviceIdUseCase(api, store, errorMapper, Schedulers.trampoline(), resolver(null))
                .execute(new GetDeviceIdUseCase.GetDeviceIdParams(AssociationId.valueOf(3), voltmeter))
                .blockingGet();

        assertEquals(AssociationId.valueOf(3), stored.get()[0]);
        assertEquals(id.getValue(), ((DataPollResult) stored.get()[1]).getValue());
        // A second use case looks the voltmeter up on the server and must find exactly the one
        // just registered.
        List<RemoteDevice> found = new GetDevicesUseCase(api, errorMapper, Schedulers.trampoline(), resolver(null))
                .execute(GetDevicesUseCase.GetDevicesParams.of(voltmeter))
                .blockingGet();
        assertEquals(1, found.size());
        assertEquals(id.getValue(), found.get(0).id().getValue());
        assertEquals(PhysicalDeviceType.Voltmeter, found.get(0).device().type());
    }

    @Test
    public void boostControllerIsRegisteredUnderItsControllerTypeCode() {
        PhysicalDevice boost = device(PhysicalDeviceType.PeldevikBoost, "AA:BB:CC:DD:EE:09", "M-2420P");

        // Controller type 0 resolves to code 8 and type 1 to code 9. Any other type, including a
        // missing one, must throw IllegalArgumentException with a message starting "Incorrect".
        assertEquals(8, resolver(0).resolveDeviceType(boost));
        assertEquals(9, resolver(1).resolveDeviceType(boost));
        for (Integer controllerType : new Integer[] {2, null}) {
            try {
                resolver(controllerType).resolveDeviceType(boost);
                fail("no code for controller type " + controllerType);
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage().startsWith("Incorrect"));
            }
        }
    }

    @Test
    public void failedRegistrationStoresNothingAndReachesTheCallerMapped() {
        // With no token the request goes out unauthenticated, so registration fails.
        token.set(null);
        AtomicReference<Object[]> stored = new AtomicReference<>();
        // Records any call at all, so a null value at the end proves the store was never written.
        DataStore store = Fakes.proxy(DataStore.class, (name, args) -> {
            stored.set(args);
            return null;
        });

        // test() subscribes and collects errors instead of throwing, and get(0) takes the first
        // one.
        Throwable error = new GetDeviceIdUseCase(api, store, errorMapper, Schedulers.trampoline(), resolver(null))
                .execute(new GetDeviceIdUseCase.GetDeviceIdParams(AssociationId.valueOf(3),
                        device(PhysicalDeviceType.SmartSwitcher, "AA:BB:CC:DD:EE:02", "Switcher")))
                .test()
                .errors()
                .get(0);

        assertEquals("mapped", error.getMessage());
        assertEquals(null, stored.get());
    }
}
