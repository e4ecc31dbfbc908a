package app.di;

import java.time.Duration;
import inject.c_2;
import rd.a_2;

public abstract class ProvideSyncInterval
    implements a_2<Duration> {
  /**
   * Shares its value with the refresh timeout, so changing that duration changes this one.
   */
  public static Duration provideSyncInterval() {
    return c_2.c(NetworkModule.provideRefreshTimeout());
  }
}
