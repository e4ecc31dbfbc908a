package app.di;

import app.codec.DeviceLink;
import com.gallarex.btbattery.MainApplication;
import inject.c_2;
import rd.a_2;

public abstract class ProvideDeviceLink
    implements a_2<DeviceLink> {
  /**
   * The link is whatever application.getAnalyticsTracker() returns, reached through
   * ApplicationAccessors.provideDeviceLink.
   */
  public static DeviceLink provideDeviceLink(MainApplication application) {
    return c_2.c(ApplicationAccessors.provideDeviceLink(application));
  }
}
