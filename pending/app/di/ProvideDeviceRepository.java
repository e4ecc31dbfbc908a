package app.di;

import com.gallarex.btbattery.MainApplication;
import device.DeviceRepository;
import inject.c_2;
import rd.a_2;

public abstract class ProvideDeviceRepository
    implements a_2<DeviceRepository> {
  /**
   * Binds device.DeviceRepository, not devicelookup.DeviceRepository. It comes from
   * application.getBatteryMonitor().
   */
  public static DeviceRepository provideDeviceRepository(MainApplication application) {
    return c_2.c(AppProviders.provideDeviceRepository(application));
  }
}
