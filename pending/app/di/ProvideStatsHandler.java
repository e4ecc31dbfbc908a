package app.di;

import com.gallarex.btbattery.MainApplication;
import inject.c_2;
import rd.a_2;
import app.stats.StatsHandler;

public abstract class ProvideStatsHandler
    implements a_2<StatsHandler> {
  /**
   * The handler is whatever application.getAccountRepository() returns; no instance is constructed
   * in this class.
   */
  public static StatsHandler provideStatsHandler(MainApplication application) {
    return c_2.c(AppProviders.provideStatsHandler(application));
  }
}
