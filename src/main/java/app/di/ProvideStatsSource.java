/*
 * Supplies the StatsSource, read from getDeviceRepository() via ApplicationAccessors, and rejects
 * a null value.
 */
package app.di;

import com.gallarex.btbattery.MainApplication;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.stats.StatsSource;

public abstract class ProvideStatsSource
    implements Provider<StatsSource> {
  public static StatsSource provideStatsSource(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(ApplicationAccessors.provideStatsSource(application));
  }
}
