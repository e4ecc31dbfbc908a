/*
 * Exposes NetworkModule.provideWorkManagerConfig, the WorkManager Configuration that uses the Hilt
 * worker factory, under a Dagger null check.
 */
package app.di;

import androidx.hilt.work.HiltWorkerFactory;
import androidx.work.Configuration;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class WorkManagerProvider implements Provider {
    public static Configuration WorkManager(HiltWorkerFactory configuration) {
        return Preconditions.checkNotNullFromProvides(NetworkModule.provideWorkManagerConfig(configuration));
    }
}
