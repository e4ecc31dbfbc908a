package app.di;

import com.gallarex.btbattery.MainApplication;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.devices2.DeviceRegistry;

public abstract class ProvideDeviceRegistry
    implements Provider<DeviceRegistry> {
  /**
   * Binds app.devices2.DeviceRegistry, which is distinct from the device.registry.DeviceRegistry bound
   * by ProvideCollectorDeviceRegistry.
   */
  public static DeviceRegistry provideDeviceRegistry(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(ApplicationAccessors.provideDeviceRegistry(application));
  }
}
