/*
 * Builds a Config from a ConfigSource by delegating to Config.from.
 */
package transport.dispatch;

import transports.Config;
import config.ConfigSource;

public abstract class ConfigModule {
  static Config provideConfig(ConfigSource source) {
    return Config.from(source);
  }
}
