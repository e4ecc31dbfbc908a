/*
 * Supplies ProcessLifecycleOwner's single process-wide owner as the LifecycleOwner, with a null
 * check on the result.
 */
package app.di;

import androidx.lifecycle.LifecycleOwner;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideLifecycleOwner
    implements Provider<LifecycleOwner> {
  public static LifecycleOwner provideLifecycleOwner() {
    return Preconditions.checkNotNullFromProvides(AndroidServiceProviders.provideLifecycleOwner());
  }
}
