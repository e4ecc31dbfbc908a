package app.di;

import com.gallarex.btbattery.network.DeviceApi;
import com.gallarex.btbattery.network.NumberAwareObjectAdapter;
import cf.t_2;
import cf.u_2;
import cf.x_2;
import q6.r_2;
import vf.k0_2;
import wf.h_2;
import xf.a_2;

import java.util.Set;

public abstract class NetworkClientProviders {
  public static DeviceApi provideApiClient(k0_2 retrofit) {
    return retrofit.b(DeviceApi.class);
  }

  /**
   * Interceptors are added in the set's iteration order, which an unordered Set does not fix. An
   * empty set adds none.
   */
  public static x_2 provideInterceptorChain(Set<u_2> interceptors) {
    final x_2.b_2 builder = new x_2.b_2();
    for (final u_2 interceptor : interceptors) {
      builder.a(interceptor);
    }
    return builder.b();
  }

  public static r_2 provideHttpConfig() {
    return new r_2.a_2().a(NumberAwareObjectAdapter.FACTORY).b();
  }

  public static k0_2 createHttpClient(x_2 interceptorChain, t_2 baseUrl, r_2 gson) {
    return new k0_2.b_2()
        .c(baseUrl)
        .a(h_2.d())
        .b(a_2.f(gson).h())
        .g(interceptorChain)
        .e();
  }
}
