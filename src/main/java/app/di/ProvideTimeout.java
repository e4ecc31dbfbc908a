/*
 * Supplies NetworkModule.provideLoginTimeout() as a Duration, throwing NullPointerException if it
 * is null.
 */
package app.di;

import java.time.Duration;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideTimeout
    implements Provider<Duration> {
  public static Duration provideTimeout() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.provideLoginTimeout());
  }
}
