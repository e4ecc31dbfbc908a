/*
 * Supplies the PollingController that AppProviders takes from getMultiplexerService(); if that
 * getter returns null, NullPointerException is thrown here.
 */
package app.di;

import com.gallarex.btbattery.MainApplication;
import com.gallarex.btbattery.services.PollingController;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvidePollingController
    implements Provider<PollingController> {
  public static PollingController providePollingController(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(AppProviders.providePollingController(application));
  }
}
