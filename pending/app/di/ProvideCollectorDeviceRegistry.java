package app.di;

import com.gallarex.btbattery.MainApplication;
import inject.c_2;
import rd.a_2;

public abstract class ProvideCollectorDeviceRegistry
    implements a_2<datacollection.DeviceRegistry> {
  /**
   * Binds datacollection.DeviceRegistry, which is distinct from registry.DeviceRegistry. It comes
   * from application.getDataCollector().
   */
  public static datacollection.DeviceRegistry provideCollectorDeviceRegistry(MainApplication application) {
    return c_2.c(ApplicationAccessors.provideCollectorDeviceRegistry(application));
  }
}
