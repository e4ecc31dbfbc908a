/*
 * Supplies the UserAgentInterceptor from NetworkModule.provideHeaderInterceptor(), throwing
 * NullPointerException if none is returned.
 */
package app.di;

import com.gallarex.btbattery.network.UserAgentInterceptor;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideNetworkService
    implements Provider<UserAgentInterceptor> {
  public static UserAgentInterceptor provideNetworkService() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.provideHeaderInterceptor());
  }
}
