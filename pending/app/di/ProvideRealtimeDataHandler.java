package app.di;

import com.gallarex.btbattery.services.realtime_data.DeviceCallbacks;
import com.gallarex.btbattery.services.realtime_data.RealtimeDataService;
import datastore.DataStore;
import inject.c_2;
import rd.a_2;

public abstract class ProvideRealtimeDataHandler
    implements a_2<RealtimeDataService> {
  /**
   * contextProvider and schedulerProvider share the raw type a_2, so swapping them still compiles;
   * keep the order createPairing expects.
   */
  public static RealtimeDataService provideRealtimeDataHandler(DeviceCallbacks callbacks, a_2 contextProvider, a_2 schedulerProvider, RealtimeDataService.DataFilter dataFilter, DataStore dataStore) {
    return c_2.c(ServiceFactoryModule.createPairing(callbacks, contextProvider, schedulerProvider, dataFilter, dataStore));
  }
}
