package app.di;

import com.gallarex.btbattery.MainApplication;
import component.ComponentRegistry;
import inject.c_2;
import rd.a_2;

public abstract class ProvideComponentRegistry
    implements a_2<ComponentRegistry> {
  /**
   * The registry is whatever application.getAlertConfig() returns, reached through
   * AppProviders.provideComponentRegistry.
   */
  public static ComponentRegistry provideComponentRegistry(MainApplication application) {
    return c_2.c(AppProviders.provideComponentRegistry(application));
  }
}
