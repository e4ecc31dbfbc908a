package app.di;

import android.os.Looper;

import com.gallarex.btbattery.services.realtime_data.DataLockManager;
import com.gallarex.btbattery.services.realtime_data.DataWorkScheduler;
import com.gallarex.btbattery.services.realtime_data.DeviceLookup;
import com.google.common.util.concurrent.ListenableFuture;

import api.errors.ErrorMapper;
import device.DeviceRepository;
import app.ui.base.MainThreadExecutor;
import androidx.lifecycle.LifecycleOwner;
import m1.m_2;
import oc.a0_2;
import oc.b_2;
import oc.z_2;
import datastore.DataStore;
import rd.a_2;
import futures.FutureAdapters;

import java.time.Duration;

import java.util.concurrent.Executor;
import java.util.function.Function;

/** Provides schedulers, futures, and data coordination collaborators for the service graph. */
public abstract class SchedulerProviders {
  public static b_2 adaptOperationFuture(Executor executor, m_2 future) {
    return wrapOperationFuture(executor, future);
  }

  public static a0_2 adaptListenableFuture(Executor executor, ListenableFuture future) {
    return wrapListenableFuture(executor, future);
  }

  private static a0_2 wrapListenableFuture(Executor executor, ListenableFuture future) {
    return FutureAdapters.fromListenable(future, executor);
  }

  private static b_2 wrapOperationFuture(Executor executor, m_2 future) {
    // Passes future.a() to FutureAdapters.fromOperation rather than the future itself.
    return FutureAdapters.fromOperation(future.a(), executor);
  }

  /**
   * The constructor takes portDetectionTimeout before debounceDuration, which is the reverse of
   * this method's order. All four timeouts are Duration, so a wrong swap still compiles. Both
   * adapters share ioExecutor.
   */
  public static DataWorkScheduler createDataWorkScheduler(DataStore sensorRegistry, DeviceRepository batteryMonitor, LifecycleOwner lifecycleOwner, a_2 mainHandler, Executor ioExecutor, Duration debounceDuration, Duration portDetectionTimeout, Duration hubIdleTimeout, Duration hubDetectionTimeout) {
    return new DataWorkScheduler(sensorRegistry, batteryMonitor, lifecycleOwner, mainHandler, new ExecutorListenableFutureAdapter(ioExecutor), new ExecutorOperationResultAdapter(ioExecutor), portDetectionTimeout, debounceDuration, hubIdleTimeout, hubDetectionTimeout);
  }

  public static DeviceLookup createDataSyncer() {
    // Each call builds a new DataLockManager.
    return new DataLockManager();
  }

  public static Function createResultMapper() {
    // Exposed as a raw Function, and each call builds a new ErrorMapper.
    return new ErrorMapper();
  }

  public static z_2 provideMainHandler() {
    return qc.b_2.a(Looper.getMainLooper(), true);
  }

  public static Executor provideIoExecutor() {
    return MainThreadExecutor.mainThread();
  }
}
