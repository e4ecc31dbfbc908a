/*
 * Supplies the remote DataStore, taken from getSensorRegistry() via AppProviders, and throws
 * NullPointerException on null.
 */
package app.di;

import com.gallarex.btbattery.MainApplication;
import remote.DataStore;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideDataStore
    implements Provider<DataStore> {
  public static DataStore provideDataStore(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(AppProviders.provideDataStore(application));
  }
}
