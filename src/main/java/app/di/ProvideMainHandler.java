/*
 * Supplies a new main-looper Scheduler from SchedulerProviders on each call, rejecting null.
 */
package app.di;

import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import javax.inject.Provider;

public abstract class ProvideMainHandler
    implements Provider<Scheduler> {
  public static Scheduler provideMainHandler() {
    return Preconditions.checkNotNullFromProvides(SchedulerProviders.provideMainHandler());
  }
}
