/*
 * Returns the ContentTypeInterceptor created by NetworkModule.provideApiErrorHandler, guarded so
 * that a null value throws a NullPointerException.
 */
package app.di;

import com.gallarex.btbattery.network.ContentTypeInterceptor;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class HttpServiceProvider implements Provider {
    public static ContentTypeInterceptor provideHttpService() {
        return Preconditions.checkNotNullFromProvides(NetworkModule.provideApiErrorHandler());
    }
}
