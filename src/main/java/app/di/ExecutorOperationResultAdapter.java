/*
 * Converts a WorkManager Operation into an RxJava Completable by delegating to
 * SchedulerProviders.adaptOperationFuture with the stored executor.
 */
package app.di;


import androidx.work.Operation;
import io.reactivex.Completable;

import java.util.concurrent.Executor;
import java.util.function.Function;

/**
 * Counterpart of ExecutorListenableFutureAdapter for Operation values; every adapted result shares the
 * executor given at construction.
 */
public final class ExecutorOperationResultAdapter implements Function<Operation, Completable> {
  public final Executor executor;

  public ExecutorOperationResultAdapter(Executor executor) {
    this.executor = executor;
  }

  public Function andThen(Function function) {
    return Function.super.andThen(function);
  }

  @Override
  public Completable apply(Operation future) {
    // The Operation itself is handed over; SchedulerProviders then takes its getResult() future,
    // which completes once the operation finishes or fails with its error.
    return SchedulerProviders.adaptOperationFuture(executor, future);
  }

  public Function compose(Function function) {
    return Function.super.compose(function);
  }
}
