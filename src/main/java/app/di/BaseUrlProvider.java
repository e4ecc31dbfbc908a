/*
 * Exposes NetworkModule.provideBaseUrl as a provider method and adds a null check that throws a
 * NullPointerException.
 */
package app.di;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.HttpUrl;

public abstract class BaseUrlProvider implements Provider {
    public static HttpUrl provideBaseUrlValue() {
        return Preconditions.checkNotNullFromProvides(NetworkModule.provideBaseUrl());
    }
}
