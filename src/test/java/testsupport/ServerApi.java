/*
 * Builds the app's DeviceApi with Retrofit over an OkHttp client aimed at the server's API URL,
 * using RxJava2 call adapters and Moshi JSON conversion. A single interceptor adds the bearer
 * header from the token field, so login() must run before any call that needs an account.
 */
package testsupport;

import api.errors.ErrorMapper;
import app.usecase.LoginUseCase;
import com.gallarex.btbattery.network.DeviceApi;
import com.gallarex.btbattery.stubs.server.ServerStub;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * The app's DeviceApi on the server stand-in; after login() its calls carry the account's bearer token.
 */
public final class ServerApi {
    public final DeviceApi api;
    /**
     * Null until login(); the interceptor reads it on each request, so calls made before login go
     * out with no Authorization header.
     */
    private String token;

    public ServerApi(ServerStub server) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(token == null ? chain.request()
                        : chain.request().newBuilder().header("Authorization", "Bearer " + token).build()))
                .build();
        api = new Retrofit.Builder().baseUrl(server.apiUrl())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create())
                .client(client).build().create(DeviceApi.class);
    }

    public ServerApi login(String username, String password) {
        // The use case runs on the trampoline scheduler, that is on the calling thread, and
        // blockingGet waits for its one result, the token.
        token = (String) new LoginUseCase(api, new ErrorMapper(), Schedulers.trampoline())
                .execute(LoginUseCase.InParams.builder().username(username).password(password).build())
                .blockingGet();
        return this;
    }
}
