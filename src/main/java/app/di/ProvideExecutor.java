/*
 * Supplies the Executor built by SchedulerProviders.provideIoExecutor(), throwing
 * NullPointerException if it is null.
 */
package app.di;

import java.util.concurrent.Executor;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideExecutor
    implements Provider<Executor> {
  public static Executor provideExecutor() {
    return Preconditions.checkNotNullFromProvides(SchedulerProviders.provideIoExecutor());
  }
}
