package app.di;

import com.gallarex.btbattery.network.DeviceApi;
import inject.c_2;
import rd.a_2;
import vf.k0_2;

public abstract class ProvideNetworkClient
    implements a_2<DeviceApi> {
  /**
   * The DeviceApi is derived from the given client through
   * NetworkClientProviders.provideApiClient.
   */
  public static DeviceApi provideNetworkClient(k0_2 retrofitClient) {
    return c_2.c(NetworkClientProviders.provideApiClient(retrofitClient));
  }
}
