package app.di;

import java.util.function.Function;
import inject.c_2;
import rd.a_2;

public abstract class ProvideFunction
    implements a_2<Function> {
  /**
   * Binds a raw Function to a new ErrorMapper, so callers get no type checking on its input.
   */
  public static Function provideFunction() {
    return c_2.c(SchedulerProviders.createResultMapper());
  }
}
