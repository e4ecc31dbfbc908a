/*
 * Supplies the PermissionsWatcher through AppProviders.providePermissionStore, which reads
 * getPermissionsChecker(); a null result throws NullPointerException here.
 */
package app.di;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.services.permissions.PermissionsWatcher;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvidePermissionManager
    implements Provider<PermissionsWatcher> {
  public static PermissionsWatcher providePermissionManager(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(AppProviders.providePermissionStore(application));
  }
}
