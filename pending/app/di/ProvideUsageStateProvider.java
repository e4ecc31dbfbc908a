package app.di;

import androidx.lifecycle.LifecycleOwner;
import app.observers.Observable;
import inject.c_2;
import rd.a_2;

public abstract class ProvideUsageStateProvider
    implements a_2<Observable> {
  /**
   * Each call builds a new ApplicationStateProvider over the given lifecycle owner.
   */
  public static Observable provideUsageStateProvider(LifecycleOwner lifecycleOwner) {
    return c_2.c(AppProviders.createApplicationStateProvider(lifecycleOwner));
  }
}
