/*
 * Supplies FeatureFlags, which AppProviders reads from getScheduler(), and throws
 * NullPointerException if that returns null.
 */
package app.di;

import com.gallarex.btbattery.MainApplication;
import component.FeatureFlags;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideFeatureFlags
    implements Provider<FeatureFlags> {
  public static FeatureFlags provideFeatureFlags(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(AppProviders.provideFeatureFlags(application));
  }
}
