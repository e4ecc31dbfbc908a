package app.di;

import com.gallarex.btbattery.network.UserAgentInterceptor;
import inject.c_2;
import rd.a_2;

public abstract class ProvideNetworkService
    implements a_2<UserAgentInterceptor> {
  /**
   * The bound type is UserAgentInterceptor, supplied by NetworkModule.provideHeaderInterceptor.
   */
  public static UserAgentInterceptor provideNetworkService() {
    return c_2.c(NetworkModule.provideHeaderInterceptor());
  }
}
