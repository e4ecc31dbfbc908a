/*
 * Supplies the attributes Store that AppProviders takes from getLogger(), throwing
 * NullPointerException on null.
 */
package app.di;

import app.device.attributes.Store;
import com.gallarex.btbattery.MainApplication;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideStore
    implements Provider<Store> {
  public static Store provideStore(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(AppProviders.provideStore(application));
  }
}
