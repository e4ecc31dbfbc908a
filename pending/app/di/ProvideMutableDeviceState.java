package app.di;

import com.gallarex.btbattery.MainApplication;
import app.reflect.MutableDeviceState;
import inject.c_2;
import rd.a_2;

public abstract class ProvideMutableDeviceState
    implements a_2<MutableDeviceState> {
  /**
   * The state is whatever application.getAlarmScheduler() returns; no instance is constructed
   * here.
   */
  public static MutableDeviceState provideMutableDeviceState(MainApplication application) {
    return c_2.c(AppProviders.provideMutableDeviceState(application));
  }
}
