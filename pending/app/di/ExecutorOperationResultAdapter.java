package app.di;


import m1.m_2;
import oc.b_2;

import java.util.concurrent.Executor;
import java.util.function.Function;

/**
 * Counterpart of ExecutorListenableFutureAdapter for m_2 values; every adapted result shares the
 * executor given at construction.
 */
public final class ExecutorOperationResultAdapter implements Function<m_2, b_2> {
  public final Executor executor;

  public ExecutorOperationResultAdapter(Executor executor) {
    this.executor = executor;
  }

  public Function andThen(Function function) {
    return Function.super.andThen(function);
  }

  @Override
  public b_2 apply(m_2 future) {
    return SchedulerProviders.adaptOperationFuture(executor, future);
  }

  public Function compose(Function function) {
    return Function.super.compose(function);
  }
}
