package app.di;

import com.gallarex.btbattery.MainApplication;
import app.braromex.ControllerStore;
import inject.c_2;
import rd.a_2;

public abstract class ProvideControllerStore
    implements a_2<ControllerStore> {
  /**
   * The store is whatever application.getNotificationRegistry() returns; no instance is
   * constructed here.
   */
  public static ControllerStore provideControllerStore(MainApplication application) {
    return c_2.c(AppProviders.provideControllerStore(application));
  }
}
