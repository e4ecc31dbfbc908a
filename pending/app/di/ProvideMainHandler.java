package app.di;

import inject.c_2;
import oc.z_2;
import rd.a_2;

public abstract class ProvideMainHandler
    implements a_2<z_2> {
  /**
   * Built from the main looper by SchedulerProviders.provideMainHandler, and it takes no
   * arguments.
   */
  public static z_2 provideMainHandler() {
    return c_2.c(SchedulerProviders.provideMainHandler());
  }
}
