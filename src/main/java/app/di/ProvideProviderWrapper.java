/*
 * Wraps the raw Provider in a new ProviderWrapperImpl on each call and supplies it as a
 * PollTrigger.
 */
package app.di;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import polling.PollTrigger;

public abstract class ProvideProviderWrapper
    implements Provider<PollTrigger> {
  public static PollTrigger provideProviderWrapper(Provider provider) {
    return Preconditions.checkNotNullFromProvides(AppProviders.createProviderWrapper(provider));
  }
}
