/*
 * Returns the DeviceState that AppProviders.provideDeviceState derives from the application;
 * Dagger's Preconditions check turns a null value into a NullPointerException.
 */
package app.di;

import app.reflect.DeviceState;
import com.gallarex.btbattery.MainApplication;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public abstract class AppComponentModule implements Provider {
    public static DeviceState provideAppComponent(MainApplication application) {
        return Preconditions.checkNotNullFromProvides(AppProviders.provideDeviceState(application));
    }
}
