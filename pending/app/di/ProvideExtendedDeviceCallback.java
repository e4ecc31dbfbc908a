package app.di;

import com.gallarex.btbattery.MainApplication;
import app.thermal.ExtendedDeviceCallback;
import inject.c_2;
import rd.a_2;

public abstract class ProvideExtendedDeviceCallback
    implements a_2<ExtendedDeviceCallback> {
  /**
   * The callback is whatever application.getClockProvider() returns; no instance is constructed
   * here.
   */
  public static ExtendedDeviceCallback provideExtendedDeviceCallback(MainApplication application) {
    return c_2.c(AppProviders.provideExtendedDeviceCallback(application));
  }
}
