/*
 * Checks how the DeviceApi client attaches the account token. Each test starts a local server with
 * one account, points the app's URL properties at it and builds a Retrofit client whose
 * AuthorizationInterceptor takes its token from storedToken. A login token opens the account's
 * devices. An empty holder lets the server refuse with 401. A stale stored token must not replace
 * the login's Basic credentials.
 */
package com.gallarex.btbattery.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import api.errors.ClientErrorException;
import api.errors.ErrorMapper;

import com.gallarex.btbattery.stubs.server.ServerStub;

import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * The account's access token on the app's DeviceApi: the app's AuthorizationInterceptor sends the
 * stored token as a Bearer token, and leaves the login's own credentials alone.
 */
public class AuthorizationTest {

    private ServerStub server;
    private DeviceApi api;
    /**
     * The provider reads this each time it is asked, so a test can set the token after the client
     * is built; null means no token is offered.
     */
    private final AtomicReference<String> storedToken = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = new ServerStub(0);
        server.addAccount("user@example.com", "secret");
        server.start();
        // The base URL below is read from a system property, so the server is started and pointed
        // at before the client is built.
        server.pointAppAtThis();
        // As NetworkModule.provideAuthInterceptor builds it over the stored session token.
        AuthorizationInterceptor auth = new AuthorizationInterceptor(new AuthorizationInterceptor.TokenProvider() {
            @Override
            public String getTokenType() {
                return "Bearer";
            }

            @Override
            public Optional<String> findAccessToken() {
                return Optional.ofNullable(storedToken.get());
            }
        });
        // OkHttp runs application interceptors in the order they are added, so authorization is
        // applied before the content-type header.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(auth)
                .addInterceptor(new ContentTypeInterceptor())
                .build();
        api = new Retrofit.Builder()
                .baseUrl(System.getProperty("btbattery.api.url"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create())
                .client(client)
                .build()
                .create(DeviceApi.class);
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing both URL properties keeps one test's server address from reaching the next
        // test's client.
        System.clearProperty("btbattery.api.url");
        System.clearProperty("btbattery.license.url");
    }

    private String login() {
        // The Basic credentials are passed explicitly, and the last test relies on them surviving
        // while storedToken holds another token.
        return api.login(Credentials.basic("user@example.com", "secret")).blockingGet().getAccessToken();
    }

    @Test
    public void storedTokenOpensTheAccountsDevices() {
        storedToken.set(login());

        // The device is created under the logged-in account, so listing by that type and address
        // returns it with the same id and name.
        int id = api.createDevice(new DeviceInfoRequest("AA:BB:CC:DD:EE:FF", 1, "SmartBat-A1234")).blockingGet().getId();

        DeviceInfo device = api.listDevices(1, "AA:BB:CC:DD:EE:FF", null, DeviceInfo.NAMES).blockingGet().get(0);
        assertEquals(id, device.getId());
        assertEquals("SmartBat-A1234", device.getName());
    }

    @Test
    public void withoutTokenTheServerRefuses() {
        // test() subscribes, awaitDone waits up to 10 seconds and the first recorded error is
        // taken; a successful call would leave the list empty and get(0) would throw.
        Throwable error = api.listDevices(null, null, null, DeviceInfo.NAMES).test()
                .awaitDone(10, TimeUnit.SECONDS).errors().get(0);

        assertTrue(new ErrorMapper().apply(error) instanceof ClientErrorException);
        // ErrorMapper turns the raw Retrofit failure into the app's ClientErrorException, which
        // carries the HTTP status.
        assertEquals(401, ((ClientErrorException) new ErrorMapper().apply(error)).getStatusCode());
    }

    @Test
    public void loginAgainKeepsItsCredentialsOverAStoredToken() {
        storedToken.set("expired-token");

        // A non-empty token back shows the server accepted the Basic credentials even though an
        // expired token was stored.
        assertTrue(!login().isEmpty());
    }
}
