package app.di;

import androidx.lifecycle.LifecycleOwner;
import inject.c_2;
import rd.a_2;

public abstract class ProvideLifecycleOwner
    implements a_2<LifecycleOwner> {
  /**
   * Takes no arguments because the process-wide owner is global, not tied to an activity.
   */
  public static LifecycleOwner provideLifecycleOwner() {
    return c_2.c(AndroidServiceProviders.provideLifecycleOwner());
  }
}
