package app.di;

import app.device.attributes.Store;
import com.gallarex.btbattery.MainApplication;
import inject.c_2;
import rd.a_2;

public abstract class ProvideStore
    implements a_2<Store> {
  /**
   * The store is whatever application.getLogger() returns; no instance is constructed here.
   */
  public static Store provideStore(MainApplication application) {
    return c_2.c(AppProviders.provideStore(application));
  }
}
