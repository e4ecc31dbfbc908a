package app.di;

import com.gallarex.btbattery.MainApplication;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideCollectorDeviceRegistry
    implements Provider<datacollection.DeviceRegistry> {
  /**
   * Binds datacollection.DeviceRegistry, which is distinct from registry.DeviceRegistry. It comes
   * from application.getDataCollector().
   */
  public static datacollection.DeviceRegistry provideCollectorDeviceRegistry(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(ApplicationAccessors.provideCollectorDeviceRegistry(application));
  }
}
