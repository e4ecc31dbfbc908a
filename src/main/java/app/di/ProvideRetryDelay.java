/*
 * Supplies NetworkModule.provideSessionTimeout() as a Duration, throwing NullPointerException if
 * it is null.
 */
package app.di;

import java.time.Duration;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideRetryDelay
    implements Provider<Duration> {
  public static Duration provideRetryDelay() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.provideSessionTimeout());
  }
}
