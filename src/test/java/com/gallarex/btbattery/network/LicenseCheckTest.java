/*
 * Checks how licence-check failures are classified. A local server is started, and a LicenseApi
 * client is built on the licence URL property with the app's header interceptors. Each call's
 * error then goes through ErrorMapper. A refused device maps to a 403 ClientErrorException, a
 * stopped server to NetworkException and a 503 response to HttpErrorException.
 */
package com.gallarex.btbattery.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import api.errors.ApiException;
import api.errors.ClientErrorException;
import api.errors.ErrorMapper;
import api.errors.HttpErrorException;
import api.errors.NetworkException;

import com.gallarex.btbattery.stubs.server.ServerStub;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * The licence check over the app's LicenseApi, interceptors and ErrorMapper, against the server
 * stand-in, whose licence server refuses every device.
 */
public class LicenseCheckTest {

    private ServerStub server;
    private LicenseApi api;

    @Before
    public void setUp() throws Exception {
        server = new ServerStub(0);
        server.start();
        // The client's base URL comes from the property set here, so this runs before the Retrofit
        // builder.
        server.pointAppAtThis();
        // As AppComponents builds the licence client: the base URL from the setting, JSON
        // converter, RxJava call adapter and the app's header interceptors.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ContentTypeInterceptor())
                .addInterceptor(new UserAgentInterceptor("com.example.multidevices/1.38.175"))
                .build();
        api = new Retrofit.Builder()
                .baseUrl(System.getProperty("btbattery.license.url"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create())
                .client(client)
                .build()
                .create(LicenseApi.class);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("btbattery.api.url");
        System.clearProperty("btbattery.license.url");
    }

    /**
     * Subscribes, waits up to 10 seconds and takes the first error, so the call must fail; on
     * success errors() is empty and get(0) throws IndexOutOfBoundsException.
     */
    private ApiException check(String model) {
        Throwable error = api.checkLicense(ClientInfo.create("com.example.multidevices", "1.38.175", model))
                .test()
                .awaitDone(10, java.util.concurrent.TimeUnit.SECONDS)
                .errors()
                .get(0);
        // Each test then asserts on the app's ApiException subtype rather than on the raw Retrofit
        // or IO error.
        return new ErrorMapper().apply(error);
    }

    @Test
    public void licenceServerRefusesSmartBattery() {
        ApiException error = check("SmartBat-A1234");

        assertTrue(error instanceof ClientErrorException);
        assertEquals(403, ((ClientErrorException) error).getStatusCode());
    }

    @Test
    public void unreachableLicenceServerIsANetworkFailure() {
        // With the server stopped, nothing answers at the licence URL, and the failed request must
        // map to NetworkException rather than to an HTTP error.
        server.stop();

        assertTrue(check("SmartBat-A1234") instanceof NetworkException);
    }

    @Test
    public void serverErrorIsNoClientError() {
        // No request is made here; the HttpException is built from a 503 response so that only
        // ErrorMapper's handling of a non-4xx status is exercised.
        HttpException serverError = new HttpException(Response.error(503,
                ResponseBody.create(MediaType.get("application/json"), "{}")));

        assertTrue(new ErrorMapper().apply(serverError) instanceof HttpErrorException);
    }
}
