/*
 * Supplies the ScheduledDevice that AppProviders takes from getBluetoothGateway(), failing with
 * NullPointerException when it is null.
 */
package app.di;

import com.gallarex.btbattery.MainApplication;
import devices.model.ScheduledDevice;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideScheduledDevice
    implements Provider<ScheduledDevice> {
  public static ScheduledDevice provideScheduledDevice(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(AppProviders.provideScheduledDevice(application));
  }
}
