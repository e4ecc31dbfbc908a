package di;

import android.content.Context;

import androidx.work.WorkManager;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Binds the process's WorkManager. It must be initialized first (WorkManagerSetup at process
 * start), or getInstance throws IllegalStateException.
 */
public abstract class ProvideWorkManagerFactory implements Provider<WorkManager> {
    public static WorkManager provide(Context context) {
        return Preconditions.checkNotNullFromProvides(WorkManager.getInstance(context));
    }
}
