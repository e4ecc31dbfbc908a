package app.di;

import inject.c_2;
import rd.a_2;
import wrappers.ProviderWrapper;

public abstract class ProvideProviderWrapper
    implements a_2<ProviderWrapper> {
  /**
   * The provider is handed unchanged to a new ProviderWrapperImpl; see
   * AppProviders.createProviderWrapper.
   */
  public static ProviderWrapper provideProviderWrapper(a_2 provider) {
    return c_2.c(AppProviders.createProviderWrapper(provider));
  }
}
