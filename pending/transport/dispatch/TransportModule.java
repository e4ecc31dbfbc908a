/*
 * Chooses the Transport by the running Android API level. Lollipop (API 21) and later get
 * ContextTransport; older versions get LegacyTransport, the only one that also receives the
 * ConfigSource.
 */
package transport.dispatch;

import android.content.Context;
import android.os.Build;

import transports.Config;
import transports.ContextTransport;
import transports.LegacyTransport;
import transports.Transport;
import storage.EventStore;
import config.ConfigSource;

public abstract class TransportModule {

  static Transport createTransport(
          Context context, EventStore store, Config config, ConfigSource src) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return new ContextTransport(context, store, config);
    } else {
      return new LegacyTransport(context, store, src, config);
    }
  }
}
