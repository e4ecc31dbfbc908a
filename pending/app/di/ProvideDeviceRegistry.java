package app.di;

import com.gallarex.btbattery.MainApplication;
import inject.c_2;
import rd.a_2;
import registry.DeviceRegistry;

public abstract class ProvideDeviceRegistry
    implements a_2<DeviceRegistry> {
  /**
   * Binds registry.DeviceRegistry, which is distinct from the datacollection.DeviceRegistry bound
   * by ProvideCollectorDeviceRegistry.
   */
  public static DeviceRegistry provideDeviceRegistry(MainApplication application) {
    return c_2.c(ApplicationAccessors.provideDeviceRegistry(application));
  }
}
