/*
 * Supplies the WorkManager instance for the given Context through AndroidServiceProviders,
 * rejecting a null result.
 */
package app.di;

import android.content.Context;
import androidx.work.WorkManager;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideResourceManager
    implements Provider<WorkManager> {
  public static WorkManager provideResourceManager(Context context) {
    return Preconditions.checkNotNullFromProvides(AndroidServiceProviders.provideResourceManager(context));
  }
}
