/*
 * Supplies the Timer that AppProviders takes from getEventBus(), rejecting a null result with
 * NullPointerException.
 */
package app.di;

import app.device.attributes.Timer;
import com.gallarex.btbattery.MainApplication;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideTimer
    implements Provider<Timer> {
  public static Timer provideTimer(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(AppProviders.provideTimer(application));
  }
}
