/*
 * Supplies the StatsHandler, read from getAccountRepository() via AppProviders, with a null check
 * on the result.
 */
package app.di;

import com.gallarex.btbattery.MainApplication;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.stats.StatsHandler;

public abstract class ProvideStatsHandler
    implements Provider<StatsHandler> {
  public static StatsHandler provideStatsHandler(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(AppProviders.provideStatsHandler(application));
  }
}
