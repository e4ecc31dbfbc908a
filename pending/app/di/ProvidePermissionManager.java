package app.di;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.services.permissions.PermissionsWatcher;
import inject.c_2;
import rd.a_2;

public abstract class ProvidePermissionManager
    implements a_2<PermissionsWatcher> {
  /**
   * The delegate is providePermissionStore, which returns application.getPermissionsChecker();
   * nothing is constructed here.
   */
  public static PermissionsWatcher providePermissionManager(MainApplication application) {
    return c_2.c(AppProviders.providePermissionStore(application));
  }
}
