/*
 * Wraps ApplicationAccessors.provideCollectorDeviceRegistry so that a null from the application's
 * getter fails immediately with NullPointerException instead of reaching whoever injects the
 * registry.
 */
package app.di;

import com.gallarex.btbattery.MainApplication;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideCollectorDeviceRegistry
    implements Provider<device.registry.DeviceRegistry> {
  /**
   * Binds device.registry.DeviceRegistry, which is distinct from app.devices2.DeviceRegistry. It comes
   * from application.getDataCollector().
   */
  public static device.registry.DeviceRegistry provideCollectorDeviceRegistry(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(ApplicationAccessors.provideCollectorDeviceRegistry(application));
  }
}
