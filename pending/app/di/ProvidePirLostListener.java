package app.di;

import com.gallarex.btbattery.MainApplication;
import inject.c_2;
import app.pir.PirLostListener;
import rd.a_2;

public abstract class ProvidePirLostListener
    implements a_2<PirLostListener> {
  /**
   * The listener is whatever application.getClockSource() returns, reached through
   * ApplicationAccessors.providePirLostListener.
   */
  public static PirLostListener providePirLostListener(MainApplication application) {
    return c_2.c(ApplicationAccessors.providePirLostListener(application));
  }
}
