package app.di;

import com.gallarex.btbattery.services.realtime_data.DataWorkScheduler;
import device.DeviceRepository;
import androidx.lifecycle.LifecycleOwner;
import inject.c_2;
import datastore.DataStore;
import rd.a_2;

import java.time.Duration;

import java.util.concurrent.Executor;

public abstract class ProvideDataWorkScheduler
    implements a_2<DataWorkScheduler> {
  /**
   * Parameters follow createDataWorkScheduler's order. Four of them are Duration, so a swapped
   * argument compiles but changes which timeout is which.
   */
  public static DataWorkScheduler provideDataWorkScheduler(DataStore sensorRegistry, DeviceRepository batteryMonitor, LifecycleOwner lifecycleOwner, a_2 mainHandler, Executor ioExecutor, Duration debounceDuration, Duration portDetectionTimeout, Duration hubIdleTimeout, Duration hubDetectionTimeout) {
    return c_2.c(SchedulerProviders.createDataWorkScheduler(sensorRegistry, batteryMonitor, lifecycleOwner, mainHandler, ioExecutor, debounceDuration, portDetectionTimeout, hubIdleTimeout, hubDetectionTimeout));
  }
}
