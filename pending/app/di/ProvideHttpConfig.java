package app.di;

import inject.c_2;
import q6.r_2;
import rd.a_2;

public abstract class ProvideHttpConfig
    implements a_2<r_2> {
  /**
   * The config carries NumberAwareObjectAdapter.FACTORY, registered in
   * NetworkClientProviders.provideHttpConfig.
   */
  public static r_2 provideHttpConfig() {
    return c_2.c(NetworkClientProviders.provideHttpConfig());
  }
}
