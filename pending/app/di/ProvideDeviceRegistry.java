package app.di;

import com.gallarex.btbattery.MainApplication;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import registry.DeviceRegistry;

public abstract class ProvideDeviceRegistry
    implements Provider<DeviceRegistry> {
  /**
   * Binds registry.DeviceRegistry, which is distinct from the datacollection.DeviceRegistry bound
   * by ProvideCollectorDeviceRegistry.
   */
  public static DeviceRegistry provideDeviceRegistry(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(ApplicationAccessors.provideDeviceRegistry(application));
  }
}
