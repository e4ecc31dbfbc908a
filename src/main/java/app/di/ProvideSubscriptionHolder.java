/*
 * Supplies the SubscriptionHolder that ApplicationAccessors reads from getPollingService(); a null
 * value throws NullPointerException when the binding is requested.
 */
package app.di;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.services.SubscriptionHolder;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideSubscriptionHolder
    implements Provider<SubscriptionHolder> {
  public static SubscriptionHolder provideSubscriptionHolder(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(ApplicationAccessors.provideSubscriptionHolder(application));
  }
}
