package app.di;

import com.gallarex.btbattery.MainApplication;
import devicelookup.DeviceLookup;
import inject.c_2;
import rd.a_2;

public abstract class ProvideDeviceLookup
    implements a_2<DeviceLookup> {
  /**
   * Binds devicelookup.DeviceLookup, which is distinct from the realtime_data DeviceLookup bound
   * by ProvideDataSyncer.
   */
  public static DeviceLookup provideDeviceLookup(MainApplication application) {
    return c_2.c(AppProviders.provideDeviceLookup(application));
  }
}
