package app.di;

import cf.u_2;
import cf.x_2;
import inject.c_2;
import rd.a_2;

import java.util.Set;

public abstract class ProvideInterceptors
    implements a_2<x_2> {
  /**
   * Interceptor order follows the set's iteration order; see
   * NetworkClientProviders.provideInterceptorChain.
   */
  public static x_2 provideInterceptors(Set<u_2> httpCallHandler) {
    return c_2.c(NetworkClientProviders.provideInterceptorChain(httpCallHandler));
  }
}
