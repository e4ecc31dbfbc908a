package app.di;

import com.gallarex.btbattery.MainApplication;
import component.FeatureFlags;
import inject.c_2;
import rd.a_2;

public abstract class ProvideFeatureFlags
    implements a_2<FeatureFlags> {
  /**
   * The flags are whatever application.getScheduler() returns, reached through
   * AppProviders.provideFeatureFlags.
   */
  public static FeatureFlags provideFeatureFlags(MainApplication application) {
    return c_2.c(AppProviders.provideFeatureFlags(application));
  }
}
