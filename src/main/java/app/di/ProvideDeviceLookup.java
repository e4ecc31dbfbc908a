package app.di;

import com.gallarex.btbattery.MainApplication;
import app.devices5.DeviceLookup;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideDeviceLookup
    implements Provider<DeviceLookup> {
  /**
   * Binds app.devices5.DeviceLookup, which is distinct from the realtime_data DeviceLookup bound
   * by ProvideDataSyncer.
   */
  public static DeviceLookup provideDeviceLookup(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(AppProviders.provideDeviceLookup(application));
  }
}
