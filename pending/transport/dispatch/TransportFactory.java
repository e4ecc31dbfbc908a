/*
 * Supplies a Transport. get() reads a Context, EventStore, Config and ConfigSource from four
 * providers and passes them to TransportModule.createTransport, which picks the implementation.
 * Checks.checkNotNull rejects a null result with a fixed message.
 */
package transport.dispatch;

import android.content.Context;

import factories.Checks;
import factories.Factory;
import transports.Config;
import transports.Transport;
import storage.EventStore;
import config.ConfigSource;
import providers.Provider;

public final class TransportFactory implements Factory {
  private final Provider contextProvider;

  private final Provider storeProvider;

  private final Provider configProvider;

  /**
   * Yields the ConfigSource, which only the LegacyTransport branch of TransportModule uses.
   */
  private final Provider argsProvider;

  public TransportFactory(
      Provider contextProvider,
      Provider storeProvider,
      Provider configProvider,
      Provider argsProvider) {
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
    this.configProvider = configProvider;
    this.argsProvider = argsProvider;
  }

  public static TransportFactory create(
      Provider contextProvider,
      Provider storeProvider,
      Provider configProvider,
      Provider argsProvider) {
    return new TransportFactory(contextProvider, storeProvider, configProvider, argsProvider);
  }

  public static Transport createTransport(
      Context context, EventStore store, Config config, ConfigSource src) {
    return (Transport) Checks.checkNotNull(TransportModule.createTransport(context, store, config, src), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Transport get() {
    // Providers are read in argument order on every call, so each get() builds a new Transport. A
    // wrong type fails with ClassCastException.
    return createTransport((Context) contextProvider.get(), (EventStore) storeProvider.get(), (Config) configProvider.get(), (ConfigSource) argsProvider.get());
  }
}
