package app.di;

import com.gallarex.btbattery.MainApplication;
import datastore.DataStore;
import inject.c_2;
import rd.a_2;

public abstract class ProvideDataStore
    implements a_2<DataStore> {
  /**
   * The store is whatever application.getSensorRegistry() returns; no instance is constructed
   * here.
   */
  public static DataStore provideDataStore(MainApplication application) {
    return c_2.c(AppProviders.provideDataStore(application));
  }
}
