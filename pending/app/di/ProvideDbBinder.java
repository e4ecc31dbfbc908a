package app.di;

import com.gallarex.btbattery.MainApplication;
import peldevik.PeldevikListener;
import inject.c_2;
import rd.a_2;

public abstract class ProvideDbBinder
    implements a_2<PeldevikListener> {
  /**
   * The listener is whatever application.getTimeProvider() returns, reached through
   * AppProviders.provideDbBinder.
   */
  public static PeldevikListener provideDbBinder(MainApplication application) {
    return c_2.c(AppProviders.provideDbBinder(application));
  }
}
