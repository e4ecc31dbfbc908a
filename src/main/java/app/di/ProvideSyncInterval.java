/*
 * Supplies NetworkModule.provideRefreshTimeout() as a Duration, throwing NullPointerException if
 * it is null.
 */
package app.di;

import java.time.Duration;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideSyncInterval
    implements Provider<Duration> {
  public static Duration provideSyncInterval() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.provideRefreshTimeout());
  }
}
