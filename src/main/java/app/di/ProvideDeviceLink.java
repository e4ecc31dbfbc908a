/*
 * Supplies the DeviceLink from getAnalyticsTracker() via ApplicationAccessors, with a non-null
 * check on the result.
 */
package app.di;

import app.codec.DeviceLink;
import com.gallarex.btbattery.MainApplication;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideDeviceLink
    implements Provider<DeviceLink> {
  public static DeviceLink provideDeviceLink(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(ApplicationAccessors.provideDeviceLink(application));
  }
}
