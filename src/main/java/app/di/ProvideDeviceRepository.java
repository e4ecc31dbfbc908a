/*
 * Wraps AppProviders.provideDeviceRepository so that a null from the application getter throws
 * NullPointerException as soon as the binding is requested.
 */
package app.di;

import com.gallarex.btbattery.MainApplication;
import device.DeviceRepository;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideDeviceRepository
    implements Provider<DeviceRepository> {
  /**
   * Binds device.DeviceRepository, not app.devices5.DeviceRepository. It comes from
   * application.getBatteryMonitor().
   */
  public static DeviceRepository provideDeviceRepository(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(AppProviders.provideDeviceRepository(application));
  }
}
