/*
 * Supplies a Config on demand. Each get() call reads a ConfigSource from the stored provider and
 * passes it to ConfigModule.provideConfig. Checks.checkNotNull rejects a null result with a fixed
 * message.
 */
package transport.dispatch;

import factories.Checks;
import factories.Factory;
import transports.Config;
import config.ConfigSource;
import providers.Provider;

public final class ConfigFactory implements Factory {
  private final Provider contextProvider;

  public ConfigFactory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static Config provideConfigValue(ConfigSource source) {
    return (Config) Checks.checkNotNull(ConfigModule.provideConfig(source), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ConfigFactory create(Provider contextProvider) {
    return new ConfigFactory(contextProvider);
  }

  @Override
  public Config get() {
    // Nothing is cached, so every call reads the provider again and builds a new Config.
    return provideConfigValue((ConfigSource) contextProvider.get());
  }
}
