/*
 * Provides the Retrofit instance that NetworkClientProviders.createHttpClient builds from the
 * OkHttp client, the base HttpUrl and a Moshi instance, and throws a NullPointerException if it is
 * null.
 */
package app.di;

import com.squareup.moshi.Moshi;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public abstract class SessionModule implements Provider {
    public static Retrofit provideSession(OkHttpClient client, HttpUrl baseUrl, Moshi converterFactory) {
        return Preconditions.checkNotNullFromProvides(NetworkClientProviders.createHttpClient(client, baseUrl, converterFactory));
    }
}
