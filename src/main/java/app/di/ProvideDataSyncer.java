/*
 * Supplies a new DataLockManager on each call as the realtime_data DeviceLookup, with a null
 * check.
 */
package app.di;

import com.gallarex.btbattery.services.realtime_data.DeviceLookup;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideDataSyncer
    implements Provider<DeviceLookup> {
  public static DeviceLookup provideDataSyncer() {
    return Preconditions.checkNotNullFromProvides(SchedulerProviders.createDataSyncer());
  }
}
