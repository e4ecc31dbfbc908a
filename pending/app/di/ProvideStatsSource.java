package app.di;

import com.gallarex.btbattery.MainApplication;
import inject.c_2;
import rd.a_2;
import app.stats.StatsSource;

public abstract class ProvideStatsSource
    implements a_2<StatsSource> {
  /**
   * The source is whatever application.getDeviceRepository() returns, reached through
   * ApplicationAccessors.provideStatsSource.
   */
  public static StatsSource provideStatsSource(MainApplication application) {
    return c_2.c(ApplicationAccessors.provideStatsSource(application));
  }
}
