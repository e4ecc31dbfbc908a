package app.di;

import com.gallarex.btbattery.MainApplication;
import devices.model.ScheduledDevice;
import inject.c_2;
import rd.a_2;

public abstract class ProvideScheduledDevice
    implements a_2<ScheduledDevice> {
  /**
   * The device is whatever application.getBluetoothGateway() returns; no instance is constructed
   * here.
   */
  public static ScheduledDevice provideScheduledDevice(MainApplication application) {
    return c_2.c(AppProviders.provideScheduledDevice(application));
  }
}
