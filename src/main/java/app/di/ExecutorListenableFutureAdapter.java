/*
 * Turns a ListenableFuture into an RxJava Single through SchedulerProviders, binding every
 * conversion to the executor given at construction; DataWorkScheduler receives one built around
 * the I/O executor.
 */
package app.di;

import com.google.common.util.concurrent.ListenableFuture;


import java.util.concurrent.Executor;
import java.util.function.Function;

import io.reactivex.Single;

public final class ExecutorListenableFutureAdapter implements Function<ListenableFuture, Single> {
  /**
   * Fixed at construction; apply uses it for every future.
   */
  public final Executor executor;

  public ExecutorListenableFutureAdapter(Executor executor) {
    this.executor = executor;
  }

  public Function andThen(Function function) {
    return Function.super.andThen(function);
  }

  @Override
  public Single apply(ListenableFuture future) {
    return SchedulerProviders.adaptListenableFuture(executor, future);
  }

  public Function compose(Function function) {
    return Function.super.compose(function);
  }
}
