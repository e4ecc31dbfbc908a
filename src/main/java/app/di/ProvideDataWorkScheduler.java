/*
 * Builds the DataWorkScheduler through SchedulerProviders and rejects a null result.
 */
package app.di;

import com.gallarex.btbattery.services.realtime_data.DataWorkScheduler;
import device.DeviceRepository;
import androidx.lifecycle.LifecycleOwner;
import dagger.internal.Preconditions;
import remote.DataStore;
import javax.inject.Provider;

import java.time.Duration;

import java.util.concurrent.Executor;

public abstract class ProvideDataWorkScheduler
    implements Provider<DataWorkScheduler> {
  public static DataWorkScheduler provideDataWorkScheduler(DataStore sensorRegistry, DeviceRepository batteryMonitor, LifecycleOwner lifecycleOwner, Provider mainHandler, Executor ioExecutor, Duration debounceDuration, Duration portDetectionTimeout, Duration hubIdleTimeout, Duration hubDetectionTimeout) {
    // The four Duration parameters share one type, so a swap still compiles; keep this order,
    // which matches createDataWorkScheduler's parameters rather than the DataWorkScheduler
    // constructor.
    return Preconditions.checkNotNullFromProvides(SchedulerProviders.createDataWorkScheduler(sensorRegistry, batteryMonitor, lifecycleOwner, mainHandler, ioExecutor, debounceDuration, portDetectionTimeout, hubIdleTimeout, hubDetectionTimeout));
  }
}
