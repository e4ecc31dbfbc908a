package app.di;

import com.gallarex.btbattery.services.realtime_data.DeviceLookup;
import inject.c_2;
import rd.a_2;

public abstract class ProvideDataSyncer
    implements a_2<DeviceLookup> {
  /**
   * Binds the realtime_data DeviceLookup to a new DataLockManager from createDataSyncer.
   */
  public static DeviceLookup provideDataSyncer() {
    return c_2.c(SchedulerProviders.createDataSyncer());
  }
}
