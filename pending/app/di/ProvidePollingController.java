package app.di;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.services.PollingController;
import inject.c_2;
import rd.a_2;

public abstract class ProvidePollingController
    implements a_2<PollingController> {
  /**
   * The controller is whatever application.getMultiplexerService() returns, reached through
   * AppProviders.providePollingController.
   */
  public static PollingController providePollingController(MainApplication application) {
    return c_2.c(AppProviders.providePollingController(application));
  }
}
