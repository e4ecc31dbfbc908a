/*
 * Provides the OkHttp authorization Interceptor that NetworkModule.provideAuthInterceptor builds
 * around the Session; a null result throws a NullPointerException.
 */
package app.di;

import app.device.attributes.Session;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.Interceptor;

public abstract class HttpClientProvider implements Provider {
    public static Interceptor provideHttpClient(Session session) {
        return Preconditions.checkNotNullFromProvides(NetworkModule.provideAuthInterceptor(session));
    }
}
