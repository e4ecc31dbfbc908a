package app.usecase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.gallarex.btbattery.network.DeviceApi;
import com.gallarex.btbattery.stubs.server.ServerStub;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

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
}
