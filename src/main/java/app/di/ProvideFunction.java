/*
 * Supplies a new ErrorMapper on every call as a raw Function, with a null check.
 */
package app.di;

import java.util.function.Function;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideFunction
    implements Provider<Function> {
  public static Function provideFunction() {
    return Preconditions.checkNotNullFromProvides(SchedulerProviders.createResultMapper());
  }
}
