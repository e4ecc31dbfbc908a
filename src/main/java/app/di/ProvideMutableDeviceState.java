/*
 * Supplies the MutableDeviceState that AppProviders reads from getAlarmScheduler(), throwing
 * NullPointerException if the application returns null.
 */
package app.di;

import com.gallarex.btbattery.MainApplication;
import app.reflect.MutableDeviceState;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class ProvideMutableDeviceState
    implements Provider<MutableDeviceState> {
  public static MutableDeviceState provideMutableDeviceState(MainApplication application) {
    return Preconditions.checkNotNullFromProvides(AppProviders.provideMutableDeviceState(application));
  }
}
