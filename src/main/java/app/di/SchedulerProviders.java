/*
 * Converts Guava and WorkManager futures into RxJava types and builds the scheduling and
 * data-coordination objects. The two public adapt methods are the entry points the executor
 * adapter classes call, and each forwards to a private wrapper around FutureAdapters.
 * createDataWorkScheduler wraps one executor in both adapters, so every future conversion for that
 * scheduler shares it.
 */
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
import androidx.work.Operation;
import io.reactivex.Single;
import io.reactivex.Completable;
import io.reactivex.Scheduler;
import remote.DataStore;
import javax.inject.Provider;
import futures.FutureAdapters;

import java.time.Duration;

import java.util.concurrent.Executor;
import java.util.function.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;

/** Provides schedulers, futures, and data coordination collaborators for the service graph. */
public abstract class SchedulerProviders {
  public static Completable adaptOperationFuture(Executor executor, Operation future) {
    return wrapOperationFuture(executor, future);
  }

  public static Single adaptListenableFuture(Executor executor, ListenableFuture future) {
    return wrapListenableFuture(executor, future);
  }

  private static Single wrapListenableFuture(Executor executor, ListenableFuture future) {
    // The argument order flips here: FutureAdapters takes the future first, then the executor.
    return FutureAdapters.fromListenable(future, executor);
  }

  private static Completable wrapOperationFuture(Executor executor, Operation future) {
    // Passes future.getResult() to FutureAdapters.fromOperation rather than the future itself.
    return FutureAdapters.fromOperation(future.getResult(), executor);
  }

  public static DataWorkScheduler createDataWorkScheduler(DataStore sensorRegistry, DeviceRepository batteryMonitor, LifecycleOwner lifecycleOwner, Provider mainHandler, Executor ioExecutor, Duration debounceDuration, Duration portDetectionTimeout, Duration hubIdleTimeout, Duration hubDetectionTimeout) {
    // Both adapters wrap the same ioExecutor, and portDetectionTimeout is passed before
    // debounceDuration, the reverse of this method's parameter order.
    return new DataWorkScheduler(sensorRegistry, batteryMonitor, lifecycleOwner, mainHandler, new ExecutorListenableFutureAdapter(ioExecutor), new ExecutorOperationResultAdapter(ioExecutor), portDetectionTimeout, debounceDuration, hubIdleTimeout, hubDetectionTimeout);
  }

  public static DeviceLookup createDataSyncer() {
    // A new DataLockManager on each call, exposed only as DeviceLookup.
    return new DataLockManager();
  }

  public static Function createResultMapper() {
    return new ErrorMapper();
  }

  public static Scheduler provideMainHandler() {
    // The true flag makes the scheduler post asynchronous messages, which the main looper's
    // synchronization barriers do not hold back.
    return AndroidSchedulers.from(Looper.getMainLooper(), true);
  }

  public static Executor provideIoExecutor() {
    return MainThreadExecutor.mainThread();
  }
}
