/*
 * Wraps NetworkModule.provideHttpCache, which builds a Chucker HTTP inspection interceptor for the
 * given Context, in a null check.
 */
package app.di;

import android.content.Context;
import com.chuckerteam.chucker.api.ChuckerInterceptor;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class HttpCacheProvider implements Provider {
    public static ChuckerInterceptor provideHttpCacheValue(Context context) {
        return Preconditions.checkNotNullFromProvides(NetworkModule.provideHttpCache(context));
    }
}
