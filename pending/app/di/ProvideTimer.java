package app.di;

import app.device.attributes.Timer;
import com.gallarex.btbattery.MainApplication;
import inject.c_2;
import rd.a_2;

public abstract class ProvideTimer
    implements a_2<Timer> {
  /**
   * The timer is whatever application.getEventBus() returns, reached through
   * AppProviders.provideTimer.
   */
  public static Timer provideTimer(MainApplication application) {
    return c_2.c(AppProviders.provideTimer(application));
  }
}
