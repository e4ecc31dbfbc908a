/*
 * Builds a PowerManager2 from the supplied Provider through AppProviders.createPowerManager, and
 * throws a NullPointerException if the result is null.
 */
package app.di;

import power.PowerManager2;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ApiModule implements Provider {
    public static PowerManager2 provideApi(Provider httpClientProvider) {
        return Preconditions.checkNotNullFromProvides(AppProviders.createPowerManager(httpClientProvider));
    }
}
