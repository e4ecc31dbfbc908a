package app.di;

import java.util.concurrent.Executor;
import inject.c_2;
import rd.a_2;

public abstract class ProvideExecutor
    implements a_2<Executor> {
  /**
   * The executor comes from SchedulerProviders.provideIoExecutor, and it takes no arguments.
   */
  public static Executor provideExecutor() {
    return c_2.c(SchedulerProviders.provideIoExecutor());
  }
}
