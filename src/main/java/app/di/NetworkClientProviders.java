/*
 * Builds the HTTP stack: an OkHttpClient from the interceptor set, a Moshi instance, then a
 * Retrofit that combines them with a base URL, from which DeviceApi is created.
 */
package app.di;

import com.gallarex.btbattery.network.DeviceApi;
import com.gallarex.btbattery.network.NumberAwareObjectAdapter;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import com.squareup.moshi.Moshi;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

import java.util.Set;

public abstract class NetworkClientProviders {
  public static DeviceApi provideApiClient(Retrofit retrofit) {
    return retrofit.create(DeviceApi.class);
  }

  public static OkHttpClient provideInterceptorChain(Set<Interceptor> interceptors) {
    final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    // Interceptors run in the Set's iteration order, so that order decides which one sees the
    // request first; an empty set gives a plain client.
    for (final Interceptor interceptor : interceptors) {
      builder.addInterceptor(interceptor);
    }
    return builder.build();
  }

  public static Moshi provideHttpConfig() {
    return new Moshi.Builder().add(NumberAwareObjectAdapter.FACTORY).build();
  }

  public static Retrofit createHttpClient(OkHttpClient interceptorChain, HttpUrl baseUrl, Moshi gson) {
    // createAsync makes Rx calls enqueue on OkHttp's own threads, and withNullSerialization writes
    // null fields as JSON null instead of omitting them.
    return new Retrofit.Builder()
        .baseUrl(baseUrl)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
        .addConverterFactory(MoshiConverterFactory.create(gson).withNullSerialization())
        .client(interceptorChain)
        .build();
  }
}
