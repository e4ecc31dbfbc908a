package app.di;

import com.gallarex.btbattery.services.realtime_data.DeviceCallbacks;
import com.gallarex.btbattery.services.realtime_data.RealtimeDataService;
import remote.DataStore;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideRealtimeDataHandler
    implements Provider<RealtimeDataService> {
  /**
   * contextProvider and schedulerProvider share the raw type Provider, so swapping them still compiles;
   * keep the order createPairing expects.
   */
  public static RealtimeDataService provideRealtimeDataHandler(DeviceCallbacks callbacks, Provider contextProvider, Provider schedulerProvider, RealtimeDataService.DataFilter dataFilter, DataStore dataStore) {
    return Preconditions.checkNotNullFromProvides(ServiceFactoryModule.createPairing(callbacks, contextProvider, schedulerProvider, dataFilter, dataStore));
  }
}
