/*
 * Supplies the ExtendedDeviceCallback that AppProviders takes from getClockProvider(); a null
 * value throws NullPointerException here instead of surfacing later in a consumer.
 */
package app.di;

import com.gallarex.btbattery.MainApplication;
import app.thermal.ExtendedDeviceCallback;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideExtendedDeviceCallback
    implements Provider<ExtendedDeviceCallback> {
  public static ExtendedDeviceCallback provideExtendedDeviceCallback(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(AppProviders.provideExtendedDeviceCallback(application));
  }
}
