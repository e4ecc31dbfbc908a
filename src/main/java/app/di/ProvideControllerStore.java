/*
 * Supplies the ControllerStore that AppProviders reads from getNotificationRegistry(), failing
 * with NullPointerException if that getter returns null.
 */
package app.di;

import com.gallarex.btbattery.MainApplication;
import app.braromex.ControllerStore;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideControllerStore
    implements Provider<ControllerStore> {
  public static ControllerStore provideControllerStore(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(AppProviders.provideControllerStore(application));
  }
}
