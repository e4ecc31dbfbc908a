package app.di;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import wrappers.ProviderWrapper;

public abstract class ProvideProviderWrapper
    implements Provider<ProviderWrapper> {
  /**
   * The provider is handed unchanged to a new ProviderWrapperImpl; see
   * AppProviders.createProviderWrapper.
   */
  public static ProviderWrapper provideProviderWrapper(Provider provider) {
    return Preconditions.checkNotNullFromProvides(AppProviders.createProviderWrapper(provider));
  }
}
