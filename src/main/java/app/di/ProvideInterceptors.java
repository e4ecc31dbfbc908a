/*
 * Builds a new OkHttpClient from the interceptor set on each call; each such client has its own
 * connection pool and dispatcher.
 */
package app.di;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import java.util.Set;

public abstract class ProvideInterceptors
    implements Provider<OkHttpClient> {
  public static OkHttpClient provideInterceptors(Set<Interceptor> httpCallHandler) {
    return Preconditions.checkNotNullFromProvides(NetworkClientProviders.provideInterceptorChain(httpCallHandler));
  }
}
