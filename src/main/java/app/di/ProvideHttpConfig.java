/*
 * Builds a new Moshi with NumberAwareObjectAdapter.FACTORY on every call, rejecting a null result.
 */
package app.di;

import dagger.internal.Preconditions;
import com.squareup.moshi.Moshi;
import javax.inject.Provider;

public abstract class ProvideHttpConfig
    implements Provider<Moshi> {
  public static Moshi provideHttpConfig() {
    return Preconditions.checkNotNullFromProvides(NetworkClientProviders.provideHttpConfig());
  }
}
