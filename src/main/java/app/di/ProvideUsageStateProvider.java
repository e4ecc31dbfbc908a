/*
 * Builds a new ApplicationStateProvider over the given LifecycleOwner on each call and supplies it
 * as an Observable, with a null check.
 */
package app.di;

import androidx.lifecycle.LifecycleOwner;
import app.observers.Observable;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideUsageStateProvider
    implements Provider<Observable> {
  public static Observable provideUsageStateProvider(LifecycleOwner lifecycleOwner) {
    return Preconditions.checkNotNullFromProvides(AppProviders.createApplicationStateProvider(lifecycleOwner));
  }
}
