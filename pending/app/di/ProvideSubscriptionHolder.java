package app.di;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.services.SubscriptionHolder;
import inject.c_2;
import rd.a_2;

public abstract class ProvideSubscriptionHolder
    implements a_2<SubscriptionHolder> {
  /**
   * The holder is whatever application.getPollingService() returns, reached through
   * ApplicationAccessors.provideSubscriptionHolder.
   */
  public static SubscriptionHolder provideSubscriptionHolder(MainApplication application) {
    return c_2.c(ApplicationAccessors.provideSubscriptionHolder(application));
  }
}
