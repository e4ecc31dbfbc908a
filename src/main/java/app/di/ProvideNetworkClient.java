/*
 * Creates the DeviceApi implementation from the given Retrofit instance on each call and rejects a
 * null result.
 */
package app.di;

import com.gallarex.btbattery.network.DeviceApi;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

public abstract class ProvideNetworkClient
    implements Provider<DeviceApi> {
  public static DeviceApi provideNetworkClient(Retrofit retrofitClient) {
    return Preconditions.checkNotNullFromProvides(NetworkClientProviders.provideApiClient(retrofitClient));
  }
}
