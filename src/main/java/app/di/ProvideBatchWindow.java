/*
 * Supplies NetworkModule.provideRequestTimeout() as a Duration, throwing NullPointerException if
 * it is null.
 */
package app.di;

import java.time.Duration;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideBatchWindow
    implements Provider<Duration> {
  public static Duration provideBatchWindow() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.provideRequestTimeout());
  }
}
